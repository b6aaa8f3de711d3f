// Stand-in for xUtils' click listener base (obfuscated name view.b): onClick hands the view to a(View).
package com.lidroid.xutils.view;

import android.view.View;

public abstract class b implements View.OnClickListener {

    public abstract void a(View v);

    @Override
    public void onClick(View v) {
        a(v);
    }
}
