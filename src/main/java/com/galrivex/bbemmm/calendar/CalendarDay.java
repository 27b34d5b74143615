/*
 * Holds one calendar date through plain getters and setters. It keeps the solar year, month and
 * day, the lunar strings, the lunar and solar holidays, a solar term and an int type.
 */
package com.galrivex.bbemmm.calendar;

public class CalendarDay {

	// 农历数据
	public String[] lunar;
	// 农历的节假日
	public String lunarHoliday;
	// 阳历的节假日
	public String solarHoliday;
	// 24节气
	public String term;
	// 阳历，依次为年，月，日
	public int[] solar;

	// 日期类型
	public int type;

	public String[] getLunar() {
		return lunar;
	}

	public String getLunarHoliday() {
		return lunarHoliday;
	}

	public int[] getSolar() {
		return solar;
	}

	// 阳历节日
	public String getSolarHoliday() {
		return solarHoliday;
	}

	public String getTerm() {
		return term;
	}

	public int getType() {
		return type;
	}

	public void setLunar(String[] lunar) {
		this.lunar = lunar;
	}

	public void setLunarHoliday(String lunarHoliday) {
		this.lunarHoliday = lunarHoliday;
	}

	public void setSolar(int year, int month, int day) {
		// The three values go into a new array in year, month, day order. getSolar returns this
		// same array, so callers share it.
		solar = new int[] { year, month, day };
	}

	// 阳历节假日
	public void setSolarHoliday(String solarHoliday) {
		this.solarHoliday = solarHoliday;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setType(int type) {
		this.type = type;
	}

}
