/*
 * Arranges children in rows the way words wrap in text. A child joins the current row until it
 * would pass the content width or the row already holds maxPerLine children; then a new row
 * starts, up to maxLines rows. onMeasure runs this wrap rule to size the view. onLayout runs it
 * again on the measured sizes and records each row's views, height and left offset in three
 * parallel lists. It then places the rows using the container gravity, and places each child
 * inside its row by the child's own vertical gravity.
 */
package com.prirator.mm.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.prirator.mm_baseevent.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {

	/**
	 * The default is top plus start (left before API 14); setGravity fills in whichever half is
	 * missing with the same defaults.
	 */
	private int gravity = Gravity.TOP | (supportsRtlGravity() ? Gravity.START : Gravity.LEFT);

	/**
	 * These three parallel lists are rebuilt on every onLayout, and entry i of each describes row
	 * i.
	 */
	private final List<List<View>> lineViews = new ArrayList<List<View>>();
	private final List<Integer> lineHeights = new ArrayList<Integer>();
	private final List<Integer> lineOffsets = new ArrayList<Integer>();
	/**
	 * Neither limit has a setter. Children that fall beyond the last allowed row are neither
	 * counted in the measured height nor given a layout call.
	 */
	private int maxPerLine = 5;
	private int maxLines = 6;

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params get MATCH_PARENT width, which onMeasure turns into the
		// whole content width, so such a child fills a row by itself.
		return newDefaultLayoutParams();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return newLayoutParams(attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return wrapLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Only this class's params pass this check, which keeps the casts in onMeasure and
		// onLayout valid; any other params are converted through wrapLayoutParams.
		return p instanceof LayoutParams;
	}

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
		try {
			// A missing attribute reads as -1, and only positive values are applied, so otherwise
			// the field default stays.
			int index = a.getInt(R.styleable.FlowLayout_android_gravity, -1);
			if (index > 0) {
				setGravity(index);
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass sets a provisional size that setMeasuredDimension replaces at the end.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int w = 0;
		int h = getPaddingTop() + getPaddingBottom();

		int bw = 0;
		int bh = 0;

		// num is the 1-based slot the next child would take in the current row; the child fits by
		// count while num is at most maxPerLine.
		int num = 1;

		int line = 1;

		final int count = getChildCount();
		for (int j = 0; j < count; j++) {
			final View child = getChildAt(j);
			final boolean lastChild = j == count - 1;

			if (child.getVisibility() == GONE) {
				if (lastChild) {
					w = Math.max(w, bw);
					h += bh;
				}
				continue;
			}

			// This gives a first measurement, but child.measure below measures again with specs
			// built from the child's own params, and that second result is the one used.
			measureChildWithMargins(child, widthMeasureSpec, bw, heightMeasureSpec, h);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();

			int childWidth;
			int childHeight;
			if (lp.width == LayoutParams.MATCH_PARENT) {
				childWidth = widthSize - (lp.leftMargin + lp.rightMargin);
				childWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
			} else if (lp.width >= 0) {
				childWidth = lp.width;
				childWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
			} else {
				childWidth = widthSize;
				childWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);
			}

			if (lp.height >= 0) {
				childHeight = lp.height;
				childHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeight = 0;
				childHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
			} else {
				// The AT_MOST bound is the full spec height, padding included.
				childHeight = heightSize;
				childHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
			}

			child.measure(childWidth, childHeight);

			int width = child.getMeasuredWidth() + lp.leftMargin;
			int height = child.getMeasuredHeight() + lp.topMargin;

			width += lp.rightMargin;
			height += lp.bottomMargin;

			// Example: content width 300 and children 120 wide with no margins. The first two fit
			// (bw 120, then 240); the third gives 360 > 300, so it starts a new row, w becomes 240
			// and h gains the first row's height.
			if ((bw + width) <= widthSize && num <= maxPerLine) {
				bw += width;
				bh = Math.max(bh, height);
				num++;
			} else {
				w = Math.max(w, bw);
				h += bh;
				bw = width;
				bh = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				// num becomes 2 because the wrapping child already occupies slot 1 of the new row.
				num = 2;
				line++;
				if (line > maxLines) {
					break;
				}
			}

			// Row totals are only added when a row closes, so the still-open last row is added
			// here, or in the GONE branch above when the last child is hidden.
			if (lastChild) {
				w = Math.max(w, bw);
				h += bh;
			}

		}

		// add padding
		w += getPaddingLeft() + getPaddingRight();

		// In EXACTLY width mode the reported width is the full spec size, including horizontal
		// padding.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : w, heightMode == MeasureSpec.EXACTLY ? heightSize : h);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The lists are cleared first because each layout pass rebuilds the rows from the current
		// child sizes.
		lineViews.clear();
		lineHeights.clear();
		lineOffsets.clear();

		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final int height = getHeight();

		int bw = 0;
		int bh = 0;

		int num = 1;

		int l1 = getPaddingTop();
		float dx = 0;
		final int gravity = this.gravity;
		// The mask drops the relative bit, so START ends up as LEFT and END as RIGHT. dx is the
		// share of a row's leftover width that is placed before the row.
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.RIGHT:
			dx = 1;
			break;
		case Gravity.CENTER_HORIZONTAL:
			dx = 0.5f;
			break;
		case Gravity.LEFT:
		default:
			dx = 0f;
			break;
		}

		int line = 1;

		List<View> mViews = new ArrayList<View>();
		for (int i = 0, j = getChildCount(); i < j; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			int width1 = child.getMeasuredWidth();
			int height1 = child.getMeasuredHeight();

			width1 = width1 + lp.leftMargin;
			width1 = width1 + lp.rightMargin;
			height1 = height1 + lp.bottomMargin;
			height1 = height1 + lp.topMargin;

			// This is the same wrap rule as onMeasure, tested against the content width.
			if ((bw + width1) > width || num > maxPerLine) {
				// new line
				lineHeights.add(bh);
				lineViews.add(mViews);
				// Example: content width 300, a row using 200, centred: the offset is 0.5 × 100 =
				// 50, plus left padding.
				lineOffsets.add((int) (dx * (width - bw)) + getPaddingLeft());

				l1 += bh;
				bw = bh = 0;
				mViews = new ArrayList<View>();
				num = 1;
				line++;
				// The child that caused the wrap is not added to any row once the row limit is
				// passed.
				if (line > maxLines) {
					break;
				}
			}

			bw += width1;
			bh = Math.max(bh, height1);
			mViews.add(child);
			num++;
		}

		// This closes the last open row, which is empty if the loop stopped at the row limit.
		lineHeights.add(bh);
		lineViews.add(mViews);

		lineOffsets.add((int) (dx * (width - bw)) + getPaddingLeft());

		l1 += bh;

		int dy = 0;

		// dy shifts every row by the gap between the view height and paddingTop plus all row
		// heights. Example: height 500, paddingTop 10 and rows of 100 and 80 give l1 190; centre
		// gives (500 − 190) / 2 = 155, bottom gives 310.
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.BOTTOM:
			dy = height - l1;
			break;
		case Gravity.CENTER_VERTICAL:
			dy = (height - l1) / 2;
			break;
		case Gravity.TOP:
		default:
			dy = 0;
			break;
		}

		int count = lineViews.size();
		int t1 = getPaddingTop();
		for (int i = 0; i < count; ++i) {
			int lineHeight = lineHeights.get(i);
			final List<View> lineViews = this.lineViews.get(i);
			int ll = lineOffsets.get(i);
			int cc = lineViews.size();

			for (int k = 0; k < cc; ++k) {
				final View child = lineViews.get(k);
				if (child.getVisibility() == GONE) {
					continue;
				}

				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// residual height.
				if (lp.height == LayoutParams.MATCH_PARENT) {
					int childWidth = 0;
					int childWidthMeasureSpec;
					if (lp.width == LayoutParams.MATCH_PARENT) {
						childWidth = width - (lp.leftMargin + lp.rightMargin);
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
					} else if (lp.width >= 0) {
						childWidth = lp.width;
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
					} else {
						childWidth = width;
						childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);
					}

					int childHeight = lineHeight - lp.topMargin - lp.bottomMargin;
					int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
					child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				}

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				int horizontalGravity = 0;
				// Gravity.isVertical rejects -1 and values without a vertical bit. The switch
				// matches exact values, so a combination such as CENTER_VERTICAL|LEFT falls to the
				// top. horizontalGravity holds the vertical offset within the row; for a row 60
				// high, a child 40 high and CENTER it is 10.
				if (Gravity.isVertical(lp.gravity)) {
					switch (lp.gravity) {
					case Gravity.CENTER_VERTICAL:
					case Gravity.CENTER: {
						horizontalGravity = (lineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
						break;
					}
					case Gravity.BOTTOM: {
						horizontalGravity = lineHeight - childHeight - lp.topMargin - lp.bottomMargin;
						break;
					}
					case Gravity.TOP:
					default: {
						horizontalGravity = 0;
					}
					}
				}

				child.layout(ll + lp.leftMargin, t1 + horizontalGravity + lp.topMargin + dy, ll + childWidth + lp.leftMargin, t1 + childHeight + lp.topMargin + horizontalGravity + dy);

				// The x position advances past the child and both of its horizontal margins.
				ll += childWidth + lp.leftMargin + lp.rightMargin;
			}

			t1 += lineHeight;
		}
	}

	protected LayoutParams wrapLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// The wrapped params keep only width and height from the source; margins start at zero and
		// gravity at -1.
		return new LayoutParams(p);
	}

	public LayoutParams newLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	protected LayoutParams newDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setGravity(int gravity) {
		// Equality is tested on the value passed in, before the defaults are filled in;
		// requestLayout then reruns measure and layout.
		if (this.gravity != gravity) {
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
				gravity |= (supportsRtlGravity() ? Gravity.START : Gravity.LEFT);
			}

			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.TOP;
			}

			this.gravity = gravity;

			requestLayout();
		}
	}

	public int getGravity() {
		return gravity;
	}

	private static boolean supportsRtlGravity() {
		// Gravity.START and Gravity.END exist only from API 14 on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static class LayoutParams extends MarginLayoutParams {

		/**
		 * -1 means no per-child gravity, so the child sits at the top of its row.
		 */
		public int gravity = -1;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
			try {
				gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
			} finally {
				a.recycle();
			}
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams source) {
			super(source);
		}

	}

}
