// Stand-in for xUtils' RequestCallBack under its obfuscated name http.a.d; RequestCallBack extends it,
// so a RequestCallBack can be passed where a d is asked for.
package com.lidroid.xutils.http.a;

public abstract class d<T> {
}
