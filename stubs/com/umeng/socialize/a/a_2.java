// Stand-in for Umeng social's obfuscated Sina Weibo SSO handler com.umeng.socialize.a.a.
package com.umeng.socialize.a;

public class a_2 extends b {
}
