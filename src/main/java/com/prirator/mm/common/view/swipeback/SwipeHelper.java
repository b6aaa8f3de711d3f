/*
 * Builds a SwipeBackLayout for one activity in init and attaches it in onPostCreate. onPostCreate
 * must follow init, because swipeBackLayout is null until then.
 */
package com.prirator.mm.common.view.swipeback;

import android.app.Activity;
import android.content.Context;

/**
 * 为Activity装上侧滑返回：onCreate中init()，onPostCreate中onPostCreate()。
 */
public class SwipeHelper {

	private Activity activity;

	private SwipeBackLayout swipeBackLayout;

	/**
	 * context须为要装上侧滑返回的Activity。
	 */
	public SwipeHelper(Context context) {
		// A context that is not an Activity throws ClassCastException here.
		this.activity = (Activity) context;
	}

	public void init() {
		swipeBackLayout = new SwipeBackLayout(activity);
	}

	/**
	 * 内容视图已建好后调用，把内容移入侧滑布局。
	 */
	public void onPostCreate() {
		swipeBackLayout.attachToActivity(activity);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
