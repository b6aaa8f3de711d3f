package com.prirator.mm.login;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.prirator.mm.common.view.gesturelock.GestureView;

/** Draws a pattern on a gesture-lock view as a finger does: down on the first node, moves over the others, up. */
public final class Gestures {
    private Gestures() {
    }

    /** pattern: the 0-based node indices in order, e.g. "0125". */
    public static void draw(GestureView view, String pattern) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int[] c = center(view, pattern.charAt(i));
            touch(view, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, c[0], c[1]);
        }
        int[] c = center(view, pattern.charAt(pattern.length() - 1));
        touch(view, t, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    /** The centre of a node (its class is the view's own, so it is read reflectively). */
    private static int[] center(GestureView view, char index) {
        try {
            Object node = view.findNodeByNumber(index - '0' + 1);
            java.lang.reflect.Method x = node.getClass().getMethod("getCenterX");
            java.lang.reflect.Method y = node.getClass().getMethod("getCenterY");
            x.setAccessible(true);
            y.setAccessible(true);
            return new int[] {(Integer) x.invoke(node), (Integer) y.invoke(node)};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void touch(GestureView view, long t, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
