/*
 * Holds one list entry through plain accessors: a title flag, an icon drawable id and the text to
 * show.
 */
package com.galrivex.bbemmm.calendar;

public class ListItem {
	/**
	 * 是否是标题
	 */
	public boolean isTitle;
	// 图标
	public int drawableId;
	/**
	 * 显示的文本
	 */
	public String text;

	public int getDrawableId() {
		return drawableId;
	}

	public String getText() {
		return text;
	}

	public boolean isTitle() {
		return isTitle;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

}
