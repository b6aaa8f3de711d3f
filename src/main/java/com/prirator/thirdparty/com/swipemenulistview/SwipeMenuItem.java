/*
 * Mutable holder for one swipe-menu entry's id, title, icon, background, title color, title size
 * and width. The int overloads resolve drawables through the Context given at construction, so
 * that Context must be non-null before they are called.
 */
package com.prirator.thirdparty.com.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private Context context;
	private int id;
	private String title;
	private Drawable icon;
	private Drawable background;
	private int titleColor = Color.WHITE;// 添加默认值
	/**
	 * Holds 0 until setTitleSize is called; width behaves the same way.
	 */
	private int textSize;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public int getWidth() {
		return width;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(int resId) {
		// Resources.getDrawable throws Resources.NotFoundException for an id that does not exist.
		this.icon = context.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		this.background = context.getResources().getDrawable(resId);
	}

	public int getTitleSize() {
		return textSize;
	}

	public void setTitleSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	/**
	 * Takes an ARGB value; the title stays white until this is called.
	 */
	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
