// Stand-in for the Umeng feedback core (obfuscated com.umeng.fb.a): gives access to the reply
// store kept on the device.
package com.umeng.fb;

import android.content.Context;

public class a_2 {
    private Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** The store of the default conversation's replies. */
    public com.umeng.fb.d.a_2 b() {
        return new com.umeng.fb.d.a_2(context);
    }
}
