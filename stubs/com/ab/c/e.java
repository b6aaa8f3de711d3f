// Stand-in for AndBase's obfuscated view helper com.ab.c.e: measure a view at its natural size.
package com.ab.c;

import android.view.View;

public class e {

    /** Measures the view with no size limit, so getMeasuredWidth/Height give its natural size. */
    public static void a(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /** The view's natural height. */
    public static int b(View view) {
        a(view);
        return view.getMeasuredHeight();
    }
}
