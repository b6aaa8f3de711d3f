// Stand-in for AndBase's pull-to-refresh container: holds one list or scroll child between a
// header (above it) and a load-more footer (below it). Pulling down at the top of the child and
// letting go past the header starts a refresh; pulling up at its bottom past the footer starts a
// load. Each is reported to its listener and ends when the caller says so.
// Obfuscated names kept from the callers: a(View) sets the header image, b() starts a refresh,
// c() ends a refresh, d() ends a load; listener types a (load) and b (refresh).
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    /** Load-more listener under its obfuscated name. */
    public interface a_2 {
        void a(AbPullToRefreshView view);
    }

    /** Refresh listener under its obfuscated name. */
    public interface b {
        void a(AbPullToRefreshView view);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private AbListViewHeader headerView;
    private TextView footerView;
    private View contentView;

    private boolean pullRefreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean refreshing;
    private boolean loading;

    private OnHeaderRefreshListener headerListener;
    private b headerListenerB;
    private OnFooterLoadListener footerListener;
    private a_2 footerListenerA;

    private int touchSlop;
    private float downY;
    private float lastY;
    private int pullMode = PULL_NONE;
    /** How far the content is moved: above 0 the header shows, below 0 the footer shows. */
    private int offset;

    public AbPullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new AbListViewHeader(context);
        super.addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText("上拉加载更多");
        super.addView(footerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // The content goes between the header and the footer.
        if (child != headerView && child != footerView && footerView != null) {
            int footerIndex = indexOfChild(footerView);
            if (index < 0 || index > footerIndex) {
                index = footerIndex;
            }
            if (index < 1) {
                index = 1;
            }
            if (contentView == null) {
                contentView = child;
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(childWidthSpec, free);
        footerView.measure(childWidthSpec, free);
        int contentHeight = 0;
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            contentHeight = contentView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottomEdge) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        headerView.layout(left, top - headerView.getMeasuredHeight(), right, top);
        int bottom = top;
        if (contentView != null && contentView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int ct = top + lp.topMargin;
            contentView.layout(left + lp.leftMargin, ct, left + lp.leftMargin + contentView.getMeasuredWidth(),
                    ct + contentView.getMeasuredHeight());
            bottom = ct + contentView.getMeasuredHeight() + lp.bottomMargin;
        }
        footerView.layout(left, bottom, right, bottom + footerView.getMeasuredHeight());
        // A refresh or load started before the first layout shows its header or footer now.
        if (pullMode == PULL_NONE) {
            if (refreshing) {
                moveTo(headerView.getMeasuredHeight());
            } else if (loading) {
                moveTo(-footerView.getMeasuredHeight());
            }
        }
    }

    public AbListViewHeader getHeaderView() {
        return headerView;
    }

    /** Shows this view (e.g. the app's animated refresh image) in the header. */
    public void a(View stateView) {
        headerView.setStateView(stateView);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
        headerListenerB = null;
    }

    public void setOnHeaderRefreshListener(b listener) {
        headerListenerB = listener;
        headerListener = null;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        footerListener = listener;
        footerListenerA = null;
    }

    public void setOnFooterLoadListener(a_2 listener) {
        footerListenerA = listener;
        footerListener = null;
    }

    /** Starts a refresh as if the user had pulled: shows the header and tells the listener. */
    public void b() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerView.setState(AbListViewHeader.STATE_REFRESHING);
        moveTo(headerView.getMeasuredHeight());
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        } else if (headerListenerB != null) {
            headerListenerB.a(this);
        }
    }

    /** Ends a refresh and hides the header. */
    public void c() {
        refreshing = false;
        headerView.setState(AbListViewHeader.STATE_NORMAL);
        if (offset > 0) {
            moveTo(0);
        }
    }

    /** Ends a load and hides the footer. */
    public void d() {
        loading = false;
        footerView.setText("上拉加载更多");
        if (offset < 0) {
            moveTo(0);
        }
    }

    public void startRefresh() {
        b();
    }

    public void finishRefresh() {
        c();
    }

    public void refreshComplete() {
        c();
    }

    public void hideRefresh() {
        c();
    }

    private void startLoad() {
        loading = true;
        footerView.setText("正在加载...");
        moveTo(-footerView.getMeasuredHeight());
        if (footerListener != null) {
            footerListener.onFooterLoad(this);
        } else if (footerListenerA != null) {
            footerListenerA.a(this);
        }
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        scrollTo(0, -offset);
    }

    private boolean contentAtTop() {
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    private boolean contentAtBottom() {
        return contentView == null || !contentView.canScrollVertically(1);
    }

    /** Decides from a vertical move whether this view takes over the gesture. */
    private boolean startPull(float y) {
        if (refreshing || loading) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && pullRefreshEnable && contentAtTop()) {
            pullMode = PULL_DOWN;
        } else if (dy < -touchSlop && loadMoreEnable && contentAtBottom()) {
            pullMode = PULL_UP;
        } else {
            return false;
        }
        lastY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            lastY = downY;
            pullMode = PULL_NONE;
            return false;
        case MotionEvent.ACTION_MOVE:
            return pullMode != PULL_NONE || startPull(ev.getY());
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = y;
            lastY = y;
            pullMode = PULL_NONE;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (pullMode == PULL_NONE && !startPull(y)) {
                return true;
            }
            int delta = (int) ((y - lastY) / 2);
            lastY = y;
            if (pullMode == PULL_DOWN) {
                moveTo(Math.max(0, offset + delta));
                headerView.setState(offset >= headerView.getMeasuredHeight()
                        ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
            } else {
                moveTo(Math.min(0, offset + delta));
                footerView.setText(-offset >= footerView.getMeasuredHeight() ? "松开加载" : "上拉加载更多");
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pullMode == PULL_DOWN) {
                if (headerView.getState() == AbListViewHeader.STATE_READY) {
                    b();
                } else {
                    c();
                }
            } else if (pullMode == PULL_UP) {
                if (-offset >= footerView.getMeasuredHeight()) {
                    startLoad();
                } else {
                    d();
                }
            }
            pullMode = PULL_NONE;
            return true;
        default:
            return true;
        }
    }
}
