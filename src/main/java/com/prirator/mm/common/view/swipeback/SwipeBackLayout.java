/*
 * Moves the activity's content view into this layout and lets a ViewDragHelper slide it right when
 * a drag starts at an enabled edge. The drag callback clamps the content between 0 and its width,
 * records the offset in contentLeft for onLayout, and reports progress to the registered
 * listeners. On release the content settles either fully out or back to 0, animated through
 * computeScroll. Once the offset reaches the full width, the activity is finished with no
 * transition. attachToActivity must run first, because contentView stays null until then and
 * nothing can be captured.
 */
package com.prirator.mm.common.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑返回布局：包住Activity的内容，从开启的边缘拖动内容，超过阈值松手后关闭Activity。
 */
public class SwipeBackLayout extends FrameLayout {

	/**
	 * 拖过内容宽度的这个比例后松手即关闭Activity。
	 */
	private static final float SCROLL_THRESHOLD = 0.3f;

	private Activity activity;

	private View contentView;

	private ViewDragHelper dragHelper;

	private boolean enableGesture = true;

	private int edgeFlags = ViewDragHelper.EDGE_LEFT;

	/**
	 * Left offset of the content, written by the drag callback and read by onLayout so a relayout
	 * keeps the dragged position.
	 */
	private int contentLeft;

	/**
	 * Offset divided by content width, from 0 to 1; onViewReleased reads it again.
	 */
	private float scrollPercent;

	/**
	 * Latched while a drag stays past the threshold, so onPanelOpened fires once per crossing.
	 */
	private boolean overThreshold;

	/**
	 * Listeners are notified in the order added; a listener added twice is notified twice.
	 */
	private List<SwipeListener> listeners = new ArrayList<SwipeListener>();

	public SwipeBackLayout(Context context) {
		super(context);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(edgeFlags);
		// Release velocities below 400dp per second reach onViewReleased as 0, so a slow release
		// falls back to the position test; on a 2.0-density screen that floor is 800 px/s.
		dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 开启跟踪的边缘，取值同ViewDragHelper.EDGE_LEFT(1)等；内容只向右滑出。
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		// Also kept in the field, because tryCaptureView and the listeners read it.
		this.edgeFlags = edgeFlags;
		dragHelper.setEdgeTrackingEnabled(edgeFlags);
	}

	public void setEnableGesture(boolean enable) {
		enableGesture = enable;
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	/**
	 * 把Activity的内容移入本布局，再把本布局放回DecorView。
	 */
	void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child holds the activity content; it must leave the decor before
		// addView, since a view can have only one parent.
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		contentView = decorChild;
		// Adding this layout back to the decor puts the content on screen again, now nested inside
		// it.
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!enableGesture) {
			return super.onInterceptTouchEvent(event);
		}
		// If the helper throws ArrayIndexOutOfBoundsException, the event is not intercepted and
		// goes on to the children.
		try {
			return dragHelper.shouldInterceptTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableGesture) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to the helper.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (contentView != null) {
			contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
					contentView.getMeasuredHeight());
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing; while settling continues, another frame is posted so the animation
		// advances.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View view, int pointerId) {
			// Captures only the content view, and only when the pointer started on an edge enabled
			// in edgeFlags.
			return view == contentView && dragHelper.isEdgeTouched(edgeFlags, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A nonzero range lets the helper treat horizontal movement as a drag.
			return child.getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the offset between 0 and the view width, so the content moves only right; for
			// a 1080-pixel view, a left of -30 becomes 0 and 1200 becomes 1080.
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			contentLeft = left;
			// Example: left 324 on 1080-pixel content gives 0.3, exactly the threshold.
			scrollPercent = Math.abs((float) left / contentView.getWidth());
			for (SwipeListener listener : listeners) {
				listener.onScrolled(edgeFlags, scrollPercent);
			}
			if (scrollPercent < SCROLL_THRESHOLD) {
				overThreshold = false;
			} else if (!overThreshold && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
				overThreshold = true;
				for (SwipeListener listener : listeners) {
					listener.onPanelOpened();
				}
			}
			invalidate();
			// 内容完全移出屏幕后关闭Activity
			if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
				activity.finish();
				// Zero animations replace the exit transition, since the content has already slid
				// away.
				activity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Any rightward velocity closes and any leftward velocity returns to 0. At zero
			// velocity the position decides, and exactly 0.3 settles back because the test is
			// strictly greater.
			int left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? releasedChild.getWidth() : 0;
			// Starts the settle that computeScroll drives; onViewPositionChanged keeps updating
			// contentLeft and finishes the activity at full width.
			dragHelper.settleCapturedViewAt(left, 0);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			for (SwipeListener listener : listeners) {
				listener.onStateChanged(state);
			}
		}
	}

	public interface SwipeListener {

		/**
		 * 拖动状态改变时调用，state取值同ViewDragHelper.STATE_IDLE/STATE_DRAGGING/STATE_SETTLING。
		 */
		void onStateChanged(int state);

		/**
		 * 内容位置改变时调用，scrollPercent为已拖动的比例(0~1)。
		 */
		void onScrolled(int edge, float scrollPercent);

		/**
		 * 拖动超过关闭阈值时调用一次。
		 */
		void onPanelOpened();
	}
}
