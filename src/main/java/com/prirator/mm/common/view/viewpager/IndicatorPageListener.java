/*
 * Marker type: a ViewPager page-change listener that the tab indicator implements.
 */
package com.prirator.mm.common.view.viewpager;

import android.support.v4.view.ViewPager;

public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {
}
