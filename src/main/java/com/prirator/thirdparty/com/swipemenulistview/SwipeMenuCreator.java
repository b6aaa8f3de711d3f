/*
 * Single-method callback contract: implementations receive a SwipeMenu and fill it.
 */
package com.prirator.thirdparty.com.swipemenulistview;

/**
 * 为列表项构建侧滑菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
