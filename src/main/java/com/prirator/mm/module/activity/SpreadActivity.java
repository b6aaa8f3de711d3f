/*
 * Shows a promotional page in a WebView and lets the page's script ask for a share. The page calls
 * shareData with a JSON payload. It is checked against the current session and sent to the server
 * to register a referee. The reply becomes a banner that is passed to share. Users with an ID
 * number but no account number, and users with no ID number, are sent toward the login screens
 * instead. Recommend links get the account number appended before loading, and a return with
 * request code 99 reloads the link.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ab.c.d;
import com.alibaba.fastjson.JSON;
import com.prirator.medical.R;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.entity.BannerInfo;
import com.prirator.mm.entity.JsData;
import com.prirator.mm.entity.Referee;
import com.lidroid.xutils.exception.HttpException;

public class SpreadActivity extends BannerActivity{
	
	private WebView webView;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void initWebView() {
		webView = (WebView) findViewById(R.id.banner_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "newsJsInterface");
		super.initWebView();
		// Checked after base setup; an empty account number is the same condition under which
		// shareData refuses to share and offers the login dialog.
		if (TextUtils.isEmpty(userSession.getCurrentUser().getAccountNo())) {
			d.a(this, "请使用新版登录");
		}
	}
	
	/**
	 * Has three outcomes. With no ID number, a login screen opens: LoginGLockVerifyActivity when
	 * the session holds at least one user, otherwise LoginByPhoneActivity.start2. With an ID but
	 * no account number, a dialog's confirm button opens that same choice. With both present, the
	 * payload is parsed as JsData and shared. Parse and share errors are printed and dropped.
	 */
	@JavascriptInterface
    public void shareData(String jscallback) {
		//检查登录
		if (!TextUtils.isEmpty(userSession.getCurrentUser().getIdNo())) {
			//老用户
			if (TextUtils.isEmpty(userSession.getCurrentUser().getAccountNo())) {
				// The page's script calls in on the WebView's own thread; the dialog is built and
				// shown on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(SpreadActivity.this)
							.setCustomTitle(null)
							.setMessage("当前为旧版登录. \n请用新版登录后参加活动")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (userSession.getUserCount() > 0) {
										LoginGLockVerifyActivity.start(SpreadActivity.this, false);
									} else {
										LoginByPhoneActivity.start2(SpreadActivity.this, false);
									}
								}
							})
							.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
					}
				});
			} else {
				try {
					JsData jsData = JSON.parseObject(jscallback, JsData.class);
					shareBanner(jsData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else { 
			//未登录
			if (userSession.getUserCount() > 0) {
				//手势登录
				LoginGLockVerifyActivity.start(this, false);
			} else {
				//手机号登录
				LoginByPhoneActivity.start2(this, false);
			}
		}
    }
	
	@Override
	public void loadBannerUrl() {
		// Only recommend links are changed, and the account number is appended raw. For example,
		// ".../activity/recommend?id=" with account "A1" becomes "...id=A1". The endsWith check
		// stops repeat calls, such as the reload after request 99, from appending it twice.
		if (banner.getBannerLink().contains("/activity/recommend?")) {
			String accountNo = userSession.getCurrentUser().getAccountNo();
			if (!TextUtils.isEmpty(accountNo) && !banner.getBannerLink().endsWith(accountNo)) {
				banner.setBannerLink(banner.getBannerLink() + userSession.getCurrentUser().getAccountNo());
			}
		}
		super.loadBannerUrl();
	}
	
	private void shareBanner(final JsData jsData) { 
		String phoneNumber = userSession.getCurrentUser().getPhoneNumber();
		String userName = userSession.getCurrentUser().getName();
		// Registers the current user for the page's activity id; the empty last argument is passed
		// as is. Only status 1 leads to a share. Other statuses and network failures pass the
		// server message to d.a.
		eventBuilder2.send(new ApiRequests().refereeRegister(phoneNumber, userName, jsData.actvId, ""), Referee.class, new LoginStatusCallback() {
			@Override
			protected void onOtherSuccess(Object data, int status, String msg) {
				if(status ==1){
					try {
						Referee referee = (Referee) data;
						// A new local Banner shadows the activity's banner field, so the page's
						// own banner is left unchanged.
						BannerInfo.Banner banner = new BannerInfo.Banner();
						banner.setShareImgUrl(jsData.imgSrc);
						banner.setBannerDesc(jsData.content);
						banner.setTitle(jsData.title);
						// The share link is the page's linkURL with the returned refereeId
						// appended. For example, ".../join?r=" and refereeId 42 give
						// ".../join?r=42".
						banner.setBannerLink(jsData.linkURL+referee.refereeId);
						share(banner);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					d.a(SpreadActivity.this, "" + msg);
				}
			}

			@Override
			protected void onOtherFailure(HttpException exception, String msg) {
				d.a(SpreadActivity.this, "" + msg);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 99 triggers a reload, which runs the account-number append in
		// loadBannerUrl again before the base load.
		if (requestCode == 99) {
			loadBannerUrl();
		}
	}
	 
}
