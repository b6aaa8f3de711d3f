/*
 * Draws the shared letters array as an evenly spaced vertical strip and maps the touch height to a
 * letter index. dispatchTouchEvent updates choose and calls the listener only when the touched
 * index changes, and onDraw then draws that index bold in the highlight color. Lifting or
 * cancelling the touch clears the highlight without telling the listener.
 */
package com.prirator.mm.common.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引侧边栏：触摸某个字母时通知监听者
 */
public class SideBar extends View {

    /**
     * 显示的字母，所有SideBar共用
     */
    public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    /**
     * Receives the letter of each newly touched row; when null, only the highlight changes.
     */
    private LetterChangeListener onTouchingLetterChangedListener;
    /**
     * 当前选中的字母位置，-1为未选中
     */
    private int choose = -1;
    /**
     * One Paint is reused for every letter, so it is reset after each draw.
     */
    private Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // letters is public and static, so outside code can replace it for every SideBar; an empty
        // array draws nothing.
        if (letters == null || letters.length == 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Integer division: a 540-pixel view with 27 letters gives 20-pixel rows, and any
        // remainder stays blank at the bottom.
        int singleHeight = height / letters.length;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setAntiAlias(true);
            // Text fills 80% of a row, capped at 14dp; a 20-pixel row on a 3.0-density screen
            // gives min(16, 42) = 16 pixels.
            paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of row i, so letter 0 has its baseline at
            // singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Clears color, typeface and size so the next letter starts from default settings.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters == null || letters.length == 0) {
            // With no letters, the normal View dispatch handles the event.
            return super.dispatchTouchEvent(event);
        }
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // 点击y坐标所占总高度的比例*字母个数就是字母的位置
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                // Repeated events within the same row are ignored, and indexes outside 0 to 26 are
                // dropped. Example: y = 250 in a 540-pixel view gives (int)(250 / 540 * 27) = 12,
                // the letter M.
                if (oldChoose != c && c >= 0 && c < letters.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Returns true without calling super, so this view keeps receiving the whole gesture,
        // including the move events.
        return true;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * Called with one of the letters entries each time the touched row changes.
     */
    public interface LetterChangeListener {
        void onTouchingLetterChanged(String s);
    }
}
