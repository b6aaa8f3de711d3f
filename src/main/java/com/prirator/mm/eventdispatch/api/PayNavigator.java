/*
 * Declares page navigation driven by method, URL and parameter strings, optionally for a result
 * through a target class and request code, plus notices, toasts, URL building, and reset and
 * release calls.
 */
package com.prirator.mm.eventdispatch.api;

import android.content.Context;

public interface PayNavigator {
	public void navigate(Context context, String method, String url, String params, String callback);

	public void startPage(Context context, String from, String method, String url, String params,
	        Class targetClass, int requestCode);

	public void startPageWithArgs(Context context, String id, String method, String args,
	        String params, String navigationFlag, String callback, Class targetClass,
	        int requestCode);

	public void showNotice(Context context, int level, int action, int resource, String msg);

	public void showToast(Context context, String msg);

	public void reset();

	public void release();

	String buildUrl(String base, String callback, String otherParams, String params,
	        String method, String from);
}
