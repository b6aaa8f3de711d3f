/*
 * Shows text that can fold to a set number of lines and animates between the folded and full
 * heights when the text or its toggle label is tapped. setText marks the view for measuring, and
 * the next onMeasure measures all lines first. If the text is within collapsedMaxLines, the toggle
 * stays hidden; otherwise onMeasure records fullHeight, collapsedHeight and extraHeight for the
 * animation to use. onClick flips the expanded flag and runs an ExpandAnimation that sets the
 * view's height on each frame. The list form of setText keeps each row's state in a shared
 * SparseBooleanArray.
 */
package com.prirator.mm.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;

/**
 * An expandable text view which collapse and expand text animated.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_COLLAPSED_MAX_LINES = 8;
    private static final float DEFAULT_ANIM_ALPHA_START = 0.7f;
    private static final int DEFAULT_ANIM_DURATION = 300;

    protected TextView contentView;
    protected TextView toggleView;

    private Drawable expandDrawable, collapseDrawable;
    private int collapsedMaxLines;
    private int animDuration;
    private float animAlpha;

    /**
     * When this flag is true the content is limited to collapsedMaxLines and the toggle shows
     * expandDrawable, so true matches the folded display.
     */
    private boolean expanded = true;
    private boolean animating;
    private boolean needsMeasure;

    private OnExpandStateChangeListener expandListener;
    private SparseBooleanArray expandStates;
    private int position;

    private int fullHeight;
    private int collapsedHeight;
    /**
     * extraHeight is the space the view takes outside the content TextView, such as the toggle
     * row. It is taken off each animated height to get the content's max height.
     */
    private int extraHeight;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initialize values with attributes.
        initAttributes(attrs);
        inflate(context, R.layout.view_expandable_text_view, this);
        initViews();
    }

    @TargetApi(11)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Initialize values with attributes.
        initAttributes(attrs);
        inflate(context, R.layout.view_expandable_text_view, this);
        initViews();
    }

    @Override public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override public void onClick(View v) {
        // Ignore clicks while the toggle is hidden.
        if (toggleView.getVisibility() != View.VISIBLE) {
            // A hidden toggle means onMeasure found the text short enough, so there is nothing to
            // fold or unfold.
            return;
        }

        expanded = !expanded;
        if(expanded){
        	toggleView.setText("展开");
        	expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());
            toggleView.setCompoundDrawables(null, null, expandDrawable, null);
        }else{
        	toggleView.setText("收起");
        	collapseDrawable.setBounds(0, 0, collapseDrawable.getMinimumWidth(), collapseDrawable.getMinimumHeight());
            toggleView.setCompoundDrawables(null, null,collapseDrawable, null);
        }
        if (expandStates != null) {
            expandStates.put(position, expanded);
        }
        animating = true;
        // Folding goes back to the recorded collapsedHeight. Unfolding grows by the hidden text:
        // height 300, content 200 and fullHeight 500 give an end height of 600.
        Animation animation = expanded ? new ExpandAnimation(this, getHeight(), collapsedHeight)
            : new ExpandAnimation(this, getHeight(), getHeight() + fullHeight - contentView.getHeight());
        // setFillAfter keeps the final frame in place until onAnimationEnd clears the animation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                applyAlphaAnimation(contentView, animAlpha);
            }

            @Override public void onAnimationEnd(Animation animation) {
                // Reset animation flag.
                clearAnimation();
                animating = false;

                // If animation is ended, call listener to notify.
                if (expandListener != null) {
                    // The listener gets the negation of the internal flag, so it reports true when
                    // the full text is showing.
                    expandListener.onExpandStateChanged(contentView, !expanded);
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });

        clearAnimation();
        startAnimation(animation);
    }

    // Consume touch events when animating.
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while the height animates stops children from getting touches, so a
        // second tap cannot start a clash with the running animation.
        return animating;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If this TextView needs measure.
        if (!needsMeasure || getVisibility() == GONE) {
            // Skipping the work when needsMeasure is false keeps the animation's frame-by-frame
            // layout requests from measuring the text again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsMeasure = false;
        // The toggle is hidden and lines are unlimited before the first measure, so getLineCount
        // reports the full wrapped line count.
        toggleView.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If line count does not exceed max lines, no need to collapse.
        if (contentView.getLineCount() <= collapsedMaxLines) {
            return;
        }

        // getTextHeight needs the TextView's layout, which the super.onMeasure call above has just
        // built.
        fullHeight = getTextHeight(contentView);

        if (expanded) {
            contentView.setMaxLines(collapsedMaxLines);
        }

        // Show to measure the collapsed height.
        toggleView.setVisibility(VISIBLE);
        // A second measure with the toggle shown and the lines limited gives the folded height of
        // the whole view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Record the collapsed height and the space outside the text.
        if (expanded) {
        	// getHeight is only valid after layout, so the difference is read in a posted runnable
        	// once the current pass ends.
        	contentView.post(new Runnable() {
    			@Override
    			public void run() {
    		    	extraHeight = getHeight() - contentView.getHeight();
    			}
    		});
            collapsedHeight = getMeasuredHeight();
        }
    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        expandListener = listener;
    }

    public void setText(@Nullable CharSequence text) {
        needsMeasure = true;
        contentView.setText(text);
        // Empty or null text hides the whole view. initAttributes also starts the view as GONE, so
        // it stays hidden until text is set.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setText(@Nullable CharSequence text, @NonNull SparseBooleanArray expandStates, int position) {
        this.expandStates = expandStates;
        this.position = position;
        // Rows with no stored entry default to true, which is the folded display.
        final boolean isExpanded = expandStates.get(position, true);

        clearAnimation();
        expanded = isExpanded;
        if(expanded){
        	toggleView.setText("展开");
        	expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());
            toggleView.setCompoundDrawables(null, null, expandDrawable, null);
        }else{
        	toggleView.setText("收起");
        	collapseDrawable.setBounds(0, 0, collapseDrawable.getMinimumWidth(), collapseDrawable.getMinimumHeight());
            toggleView.setCompoundDrawables(null, null,collapseDrawable, null);
        }

        setText(text);

        // ExpandAnimation writes a fixed pixel height into the layout params, so a reused row is
        // set back to WRAP_CONTENT before it is measured.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    @Nullable
    public CharSequence getText() {
        // getText can run from the superclass constructor before initViews has set contentView, so
        // null yields an empty string.
        return contentView == null ? "" : contentView.getText();
    }

    private void initAttributes(final AttributeSet attrs) {
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // The indexes 0 to 4 follow the attribute order of the ExpandableTextView styleable. The
        // defaults are 8 lines, 300 ms and a starting alpha of 0.7.
        collapsedMaxLines = attrArray.getInt(0, DEFAULT_COLLAPSED_MAX_LINES);
        animDuration = attrArray.getInt(1, DEFAULT_ANIM_DURATION);
        animAlpha = attrArray.getFloat(2, DEFAULT_ANIM_ALPHA_START);
        expandDrawable = attrArray.getDrawable(3);
        collapseDrawable = attrArray.getDrawable(4);

        // Use default indicator when no set.
        if (expandDrawable == null) {
            // Both drawables must be non-null, because initViews and each toggle update call
            // setBounds on them.
            expandDrawable = getDrawableCompat(getContext(), R.drawable.arrow_down);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), R.drawable.arrow_up);
        }
        attrArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setVisibility(View.GONE);
    }

    private void initViews() {
        // This has to run after inflate adds the child views and after initAttributes has set the
        // drawables, which is the order both constructors use.
        contentView = (TextView) findViewById(R.id.expandable_text);
        contentView.setOnClickListener(this);
        toggleView = (TextView) findViewById(R.id.expand_collapse);
        if(expanded){
        	toggleView.setText("展开");
        	expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());
            toggleView.setCompoundDrawables(null, null, expandDrawable, null);
        }else{
        	toggleView.setText("收起");
        	collapseDrawable.setBounds(0, 0, collapseDrawable.getMinimumWidth(), collapseDrawable.getMinimumHeight());
            toggleView.setCompoundDrawables(null, null,collapseDrawable, null);
        }
        toggleView.setOnClickListener(this);
    }

    /**
     * Check weather have {@link Build.VERSION_CODES#HONEYCOMB} or above.
     *
     * @return true if SDK_INT >= 11
     */
    private static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Check weather have {@link Build.VERSION_CODES#LOLLIPOP} or above.
     *
     * @return true if SDK_INT >= 21
     */
    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyAlphaAnimation(View view, float alpha) {
        if (isHoneycomb()) {
            // On API 11 and above setAlpha is used directly. Older releases get the same result
            // from a zero-length AlphaAnimation whose end state is kept by setFillAfter.
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            // make it instant
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull Context context, int id) {
        final Resources resources = context.getResources();
        return isLollipop() ? resources.getDrawable(id, context.getTheme()) : resources.getDrawable(id);
    }

    private static int getTextHeight(@NonNull TextView textView) {
        final Layout layout = textView.getLayout();
        // getLineTop at the line count gives the bottom of the last line. The compound paddings
        // are added so the result matches the TextView's full height for that text.
        final int lineTop = layout.getLineTop(textView.getLineCount());
        return lineTop + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * Sets the view's height on each frame instead of scaling it, which is why willChangeBounds
     * returns true.
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View targetView;

        public ExpandAnimation(View targetView, int startHeight, int endHeight) {
            this.targetView = targetView;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
            // This is a straight-line blend: a start of 300, an end of 600 and an interpolated
            // time of 0.5 give a height of 450.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            contentView.setMaxHeight(newHeight - extraHeight);
            // Alpha animation
            if (Float.compare(animAlpha, 1.0f) != 0) {
                // The alpha rises from animAlpha to 1 over the run: with 0.7 at time 0.5 it is
                // 0.85. The step is skipped when animAlpha is already 1.
                applyAlphaAnimation(contentView, animAlpha + interpolatedTime * (1.0f - animAlpha));
            }
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * The callback runs only after an animation ends, so changing the state through setText does
     * not call it.
     */
    public interface OnExpandStateChangeListener {

        /**
         * Called when the expand/collapse animation has been finished.
         *
         * @param textView   - TextView being expanded/collapsed.
         * @param isExpanded - The state.
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
