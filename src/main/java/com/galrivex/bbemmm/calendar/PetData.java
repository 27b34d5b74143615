/*
 * name and pic are public fields read through getters; nothing here assigns them, so they stay
 * null until set.
 */
package com.galrivex.bbemmm.calendar;

/**
 * One pet of a pet/byclass page: its name and picture address.
 */
public class PetData {

	public String name;

	public String pic;

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

}
