// Stand-in for Umeng social's obfuscated WeChat handler com.umeng.socialize.weixin.a.a: there is
// no WeChat here, so b(circle) and f() (add to the share panel) do nothing.
package com.umeng.socialize.weixin.a;

import android.content.Context;

public class a_2 extends com.umeng.socialize.a.b {

    public a_2(Context context, String appId, String appSecret) {
    }

    /** Would share to the WeChat circle instead of a chat. */
    public void b(boolean circle) {
    }

    public void f() {
    }
}
