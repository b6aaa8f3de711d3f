/*
 * Keeps a row of TextView tabs inside this LinearLayout in step with a bound ViewPager.
 * inflateTabs first inflates a layout and collects the tabs by id. setViewPager then registers
 * this view as the pager's page-change listener and fills the tab titles from the adapter. A tab
 * click moves the pager. The pager's onPageSelected calls back into setCurrentItem, which clears
 * every tab, notifies the selection listener and marks the chosen tab. Page events are also passed
 * on to one optional outside listener. inflateTabs must run before setViewPager, because
 * refreshTabs and setCurrentItem read tabViews.
 */
package com.prirator.mm.common.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是顶部的小标签
 * 使用方式：
 * 1.通过inflateTabs加载标签布局
 * 2.通过setViewPager绑定ViewPager
 */
public class NewFragmentTabPageIndicator extends LinearLayout implements IndicatorPageListener {

    private static final CharSequence EMPTY_TITLE = "";

    private Context context;
    private List<TextView> tabViews;
    private ViewPager viewPager;
    private OnTabReselectedListener reselectedListener;
    private OnTabSelectedListener selectedListener;
    private int selectedIndex;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Reads the pager's current item before moving it, so tapping the tab already shown also
     * reports a reselect.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView tabView = (TextView) view;
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabViews.indexOf(tabView);
            viewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    private View topDividView;
    private View bottomDividView;

    public NewFragmentTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NewFragmentTabPageIndicator(Context context) {
        this(context, null);
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * The position of each id in tabTextIds becomes that tab's page index, so the ids must follow
     * the adapter's page order.
     */
    public void inflateTabs(int layoutId, int[] tabTextIds) {
        LayoutInflater.from(context).inflate(layoutId, this, true);
        tabViews = new ArrayList<TextView>(tabTextIds.length);
        for (int tabId : tabTextIds) {
            TextView tv = (TextView) findViewById(tabId);
            tv.setOnClickListener(tabClickListener);
            tabViews.add(tv);
        }
    }

    /**
     * setDividView needs both divider views, so only this variant prepares it.
     */
    public void inflateTabsWithDividers(int layoutId, int[] tabTextIds, int topDividerId, int bottomDividerId) {
        inflateTabs(layoutId, tabTextIds);
        topDividView = findViewById(topDividerId);
        bottomDividView = findViewById(bottomDividerId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Binding the same pager again does nothing; a new pager must already have an adapter, and
     * binding it refreshes titles and selection.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager == this.viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        refreshTabs();
    }

    /**
     * The initial position is applied after refreshTabs has already selected the stored index.
     */
    public void setViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        setCurrentItem(initialPosition);
    }

    /**
     * item must index an existing tab or tabViews.get throws. When the page changes, the pager's
     * onPageSelected re-enters here with the same item, so one move can run the selection pass
     * twice.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Every tab, including the one about to be selected, gets an unselect call before the
        // single select call.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(false);
            if (selectedListener != null) {
                selectedListener.onTabUnselected(tabViews.get(i));
            }
        }
        if (selectedListener != null) {
            selectedListener.onTabSelected(tabViews.get(item));
        }
        tabViews.get(item).setSelected(true);
        selectedIndex = item;
    }

    /**
     * Returns the last index passed to setCurrentItem.
     */
    public int getmSelectedTabIndex() {
        return selectedIndex;
    }

    /**
     * Only the first count tabs get titles, so tabViews must hold at least as many tabs as the
     * adapter has pages.
     */
    public void refreshTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabViews.get(i).setText(adapter.getPageTitle(i));
        }
        // Keeps a stored index at or above the new count inside the tab range, e.g. selectedIndex 5 with
        // count 3 becomes 2.
        if (selectedIndex >= count && selectedIndex > 0) {
            selectedIndex = count - 1;
        }
        // With count 0 the index stays 0, so a tab at index 0 is still required here.
        setCurrentItem(selectedIndex);
    }

    /**
     * Only one outside listener is kept; setting another replaces it, while this view stays the
     * pager's listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * The tab highlight is updated before forwarding, so the outside listener sees the tabs
     * already changed.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * visible takes a View visibility constant such as View.GONE, and the dividers must come from
     * inflateTabsWithDividers.
     */
    public void setDividView(int visible) {
        topDividView.setVisibility(visible);
        bottomDividView.setVisibility(visible);
    }

    public View getBottomDividView() {
        return bottomDividView;
    }

    public static interface OnTabSelectedListener {
        void onTabSelected(View view);

        void onTabUnselected(View view);
    }

    public static interface OnTabReselectedListener {
        void onTabReselected(int index);
    }

}
