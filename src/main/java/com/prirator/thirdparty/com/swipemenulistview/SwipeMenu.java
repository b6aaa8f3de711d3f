/*
 * Holds the context and an ordered list of menu items for one row. addMenuItem appends items, and
 * getMenuItems returns the live list in insertion order.
 */
package com.prirator.thirdparty.com.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表项的侧滑菜单，由SwipeMenuCreator填入菜单项
 */
public class SwipeMenu {

	private Context context;
	private List<SwipeMenuItem> menuItems;

	public SwipeMenu(Context context) {
		this.context = context;
		this.menuItems = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
