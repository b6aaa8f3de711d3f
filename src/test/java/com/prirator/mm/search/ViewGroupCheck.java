/*
 * Walks a view tree depth first, looking for a TextView whose text equals a given string.
 * assertHasText turns a miss into a test failure.
 */
package com.prirator.mm.search;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Looks for a text among a view's descendants. */
final class ViewGroupCheck {
    private ViewGroupCheck() {
    }

    /**
     * Checks the view itself before its children and returns at the first match. Non-text leaves
     * give false, and a null text throws once a TextView is reached.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void assertHasText(View view, String text) {
        if (!hasText(view, text)) {
            fail("no view shows " + text);
        }
    }
}
