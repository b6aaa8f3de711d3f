// Stand-in for AndBase's pull-to-refresh header: a centred row showing the pull state as text, or
// the image view the app hands in; it tells its listener (obfuscated AbListViewHeader.a) whether
// it is refreshing whenever the state changes.
package com.ab.view.pullview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbListViewHeader extends LinearLayout {

    /** Listener of the header state: a(true) when refreshing starts, a(false) when it stops. */
    public interface a_2 {
        void a(boolean refreshing);
    }

    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_REFRESHING = 2;

    private final TextView hintView;
    private int state = STATE_NORMAL;
    private a_2 listener;

    public AbListViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showHint();
    }

    public void setOnAbListViewHeaderListener(a_2 listener) {
        this.listener = listener;
    }

    /** Shows the given view (the app's refresh image) in place of the text hint. */
    void setStateView(View view) {
        removeAllViews();
        addView(view);
    }

    int getState() {
        return state;
    }

    void setState(int newState) {
        if (newState == state) {
            return;
        }
        boolean wasRefreshing = state == STATE_REFRESHING;
        state = newState;
        showHint();
        boolean refreshing = state == STATE_REFRESHING;
        if (listener != null && refreshing != wasRefreshing) {
            listener.a(refreshing);
        }
    }

    private void showHint() {
        if (state == STATE_READY) {
            hintView.setText("松开刷新");
        } else if (state == STATE_REFRESHING) {
            hintView.setText("正在刷新...");
        } else {
            hintView.setText("下拉刷新");
        }
    }
}
