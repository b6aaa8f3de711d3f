// Stand-in for Umeng social's obfuscated SSO handler base com.umeng.socialize.a.b: no sign-in
// service here, so an authorisation result is ignored.
package com.umeng.socialize.a;

import android.content.Intent;

public class b {

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
