/*
 * A ListView whose rows slide left to reveal a menu of SwipeMenuItem buttons. setAdapter wraps the
 * caller's adapter, so each row becomes a SwipeMenuLayout that holds the real row view and a menu
 * built by the SwipeMenuCreator. Touch handling follows one row at a time through touchView and
 * touchPosition. A down event picks the row, and a mostly horizontal move past the touch slop
 * starts a swipe. Moves then shift the row by the finger's distance, and lifting snaps it open or
 * shut. Tapping a menu button calls OnMenuItemClickListener with the row position and the button
 * index.
 */
package com.prirator.thirdparty.com.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 列表项向左滑动时露出右侧菜单的ListView；菜单由SwipeMenuCreator为每一项构建，点击菜单项回调OnMenuItemClickListener
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Used only when a row layout is first built; recycled layouts keep the menu they were built
	 * with.
	 */
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * 不能侧滑的位置，-1为没有
	 */
	private int disableTouchPosition = -1;

	/**
	 * Minimum horizontal travel in pixels before a move counts as a swipe, read from the system
	 * configuration in init.
	 */
	private int touchSlop;
	/**
	 * Down coordinates of the current gesture; every move measures its distance from this point.
	 */
	private float downX;
	private float downY;
	/**
	 * Adapter position of the row under the last down event, or -1 after an open menu was closed
	 * by touching another row.
	 */
	private int touchPosition = -1;
	/**
	 * The row being touched, or null when the touch is not on a swipeable row; only this row moves
	 * during a swipe.
	 */
	private SwipeMenuLayout touchView;
	/**
	 * Set once the current gesture is recognised as a horizontal swipe; cleared on each down event
	 * and when the finger lifts or the gesture is cancelled.
	 */
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setDisableTouchPosition(int position) {
		this.disableTouchPosition = position;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is passed through unwrapped, which clears the list.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives -1 away from any row; getChildAt then gets a negative index
			// and returns null, so touchView ends up null and no swipe can start.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// 点到别的项时先收起已打开的菜单
			if (touchView != null && touchView.isOpen() && position != touchPosition) {
				touchView.closeMenu();
				touchView = null;
				touchPosition = -1;
				// Returning true on the down event takes this gesture away from the rows' child
				// views.
				return true;
			}
			touchPosition = position;
			View view = getChildAt(position - getFirstVisiblePosition());
			// Rows at disableTouchPosition cannot swipe, nor can views that are not
			// SwipeMenuLayout, such as header or footer views.
			touchView = view instanceof SwipeMenuLayout && position != disableTouchPosition ? (SwipeMenuLayout) view : null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchView != null) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Example with a slop of 16 px: moving 30 px left and 10 px down starts a swipe, while
			// 30 px left and 40 px down leaves the list to scroll.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				// Stops ancestors such as a scrolling parent from taking the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// Returning true from intercept sends the following events to onTouchEvent, where
				// the swipe is carried out.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchView == null || !swiping) {
			// Catches a swipe that starts here rather than in onInterceptTouchEvent; this happens
			// when no row child took the down event, so later events come straight to the list.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchView != null) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					swiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					// 取消列表的按下状态
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (!swiping) {
				return super.onTouchEvent(ev);
			}
		}
		// From here on a swipe is in progress on touchView.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The distance is positive when the finger is left of where it went down; for
				// example, down at x 500 and now at x 380 gives 120.
				touchView.swipe((int) (downX - ev.getX()));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Without settle, a released row would stay at whatever partial offset the finger
				// left it.
				touchView.settle();
				swiping = false;
				return true;
			default:
				// Other actions, such as extra pointers, are consumed and do nothing while a swipe
				// is in progress.
				return true;
		}
	}

	/**
	 * position is the adapter position that getView last stored for the row; index is the button's
	 * place in SwipeMenu.getMenuItems.
	 */
	public interface OnMenuItemClickListener {
		/**
		 * @return true时菜单保持打开，false时收起
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * 为每一项包上SwipeMenuLayout的adapter
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * A recycled SwipeMenuLayout is closed, and its inner content view is handed to the
		 * wrapped adapter for reuse. A fresh layout gets a new SwipeMenu filled by menuCreator, or
		 * an empty menu when no creator is set.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				// Closing here stops an open menu from showing on whichever item the recycled row
				// now displays.
				layout.closeMenu();
				View content = adapter.getView(position, layout.getContentView(), parent);
				// If the adapter returned the same content view, setContentView leaves the
				// hierarchy as it is.
				layout.setContentView(content);
			} else {
				View content = adapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(getContext(), content, menu);
			}
			// Updated on every bind, because menu clicks read this field at click time.
			layout.setPosition(position);
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the wrapped adapter, so its data change notifications
			// reach the list directly.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so the recycler hands back convertViews whose inner content
			// has the same type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	/**
	 * 一项的布局：内容在左，菜单在内容右侧，向左滑动offset像素露出菜单
	 */
	private class SwipeMenuLayout extends ViewGroup {

		private View contentView;
		private LinearLayout menuView;
		private SwipeMenu menu;
		private int position;
		/**
		 * How many pixels the content is shifted left; setOffset keeps it between 0 and the menu
		 * width.
		 */
		private int offset;
		/**
		 * Offset at the start of the current drag, so dragging an already open row continues from
		 * its open position.
		 */
		private int startOffset;

		SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				menuView.addView(createItemView(menu.getMenuItems().get(i), i));
			}
			// The menu is added first and the content is then inserted at index 0, so the content
			// stays the first child.
			addView(menuView);
			setContentView(contentView);
		}

		private View createItemView(SwipeMenuItem item, final int index) {
			LinearLayout parent = new LinearLayout(getContext());
			parent.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			parent.setOrientation(LinearLayout.VERTICAL);
			parent.setGravity(Gravity.CENTER);
			parent.setBackgroundDrawable(item.getBackground());
			parent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position field at click time, so after recycling the listener
					// reports the row's current position.
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				parent.addView(icon);
			}
			if (!TextUtils.isEmpty(item.getTitle())) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				// A size of zero or less keeps the TextView's default text size.
				if (item.getTitleSize() > 0) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				title.setTextColor(item.getTitleColor());
				parent.addView(title);
			}
			return parent;
		}

		View getContentView() {
			return contentView;
		}

		void setContentView(View view) {
			// For the same view there is nothing to do; otherwise the old content is removed and
			// the new one is placed at index 0.
			if (view == contentView) {
				return;
			}
			if (contentView != null) {
				removeView(contentView);
			}
			contentView = view;
			addView(contentView, 0);
		}

		void setPosition(int position) {
			this.position = position;
		}

		private int getMenuWidth() {
			int width = 0;
			// Sums the item widths on each call; for example, two 120 px items give 240.
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		boolean isOpen() {
			// Any partial drag counts as open, not only a fully revealed menu.
			return offset > 0;
		}

		/**
		 * 按手指从按下处向左移动的距离滑动
		 */
		void swipe(int distance) {
			// Example: an open 240 px menu (startOffset 240) dragged 50 px right gives distance
			// -50 and offset 190.
			setOffset(startOffset + distance);
		}

		/**
		 * 松手：滑过菜单一半时打开，否则收起
		 */
		void settle() {
			// Example with a 240 px menu: released at 130 it opens to 240, and at 120 or less it
			// closes to 0.
			if (offset > getMenuWidth() / 2) {
				setOffset(getMenuWidth());
			} else {
				setOffset(0);
			}
			// Saved so that the next drag on this row starts from where the row settled.
			startOffset = offset;
		}

		void closeMenu() {
			setOffset(0);
			startOffset = 0;
		}

		private void setOffset(int value) {
			// Clamps the value; for a 240 px menu, 300 becomes 240 and -20 becomes 0.
			// requestLayout runs onLayout again, which places both children from offset.
			offset = Math.max(0, Math.min(getMenuWidth(), value));
			requestLayout();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The content gets exactly the list's width; its height follows its own layout params,
			// or wraps when it has none.
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams() == null
							? LayoutParams.WRAP_CONTENT : contentView.getLayoutParams().height));
			int height = contentView.getMeasuredHeight();
			// The menu is sized to the total item width and to the content's height, so the
			// buttons fill the row vertically.
			menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Example: width 1080 and offset 240 put the content at -240..840 and the menu at
			// 840..1080, directly to its right.
			contentView.layout(-offset, 0, width - offset, height);
			menuView.layout(width - offset, 0, width - offset + getMenuWidth(), height);
		}
	}
}
