/*
 * Shows one report's detail page in a WebView and lets the user favorite, unfavorite or delete it
 * through the title bar's description button. The page's JavaScript calls getReportData with a
 * JSON string, which decides whether the button shows, fills reportDetail, copies its flow into
 * reportInfo and records the starting favorite state in collected. toggleCollect and deleteReport
 * send requests through eventBuilder2, and their callbacks make the button clickable again. On
 * leaving, the activity compares collected with the current state and sets result 6456 when they
 * differ.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.c.d;
import com.alibaba.fastjson.JSON;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.handler.RefreshHandler;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.ReportDetail;
import com.prirator.mm.entity.ReportInfo;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告单详情页面, 通过WebView展示报告内容, 可收藏或删除报告
 */
@SuppressLint("SetJavaScriptEnabled")
public class ReportDetailsActivity extends BasicActivity implements RefreshHandler.ProgressCallback {

	/* 窗口标题 */
	private String title = "";
	
	/* 页面信息 */
	private ReportInfo reportInfo ;
	/* 报告ID */
	private String reportId = "";
	/* 医院编码 */
	private String hospitalCode = "";
	/* 详情 */
	private ReportDetail reportDetail;
	/**
	 * 是否收藏过, 在页面载入时初始化
	 */
	private boolean collected;
	private WebView webView;
	private String htmlUrl = "";

	/**
	 * Launches with startActivityForResult and request code 12315, so self must be a
	 * FragmentActivity; the cast throws ClassCastException for any other Context. The three extras
	 * are read back in onCreate under the same keys.
	 */
	public static void start(Context self, String title, String htmlUrl, ReportInfo reportInfo) {
		Intent intent = new Intent(self, ReportDetailsActivity.class);
		intent.putExtra("APP_TITLE", title);
		intent.putExtra("HTML_URL", htmlUrl);
		intent.putExtra("INTENT_REPORTINFO", reportInfo);
		((FragmentActivity) self).startActivityForResult(intent, 12315);
	}
	
	/*********************************生命周期*************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When a login redirect happens the activity closes before reading extras or setting a
		// layout, so nothing else here is initialised.
		if (scheduleService.redirectToLoginIfNeeded(this)) {
			this.finish();
		} else {
			if (getIntent().hasExtra("APP_TITLE")) {
				title = getIntent().getStringExtra("APP_TITLE");
				// Only the part before the first comma is kept as the title: "Blood test,Ward 3"
				// becomes "Blood test", and a title with no comma is unchanged.
				String[] titles = title.split(",");
				title = titles[0];
			}
			if (getIntent().hasExtra("HTML_URL")) {
				htmlUrl = getIntent().getStringExtra("HTML_URL");
			}
			reportInfo = getIntent().getParcelableExtra("INTENT_REPORTINFO");
			// The click handlers and updateCollectIcon all read reportInfo, so without it the page
			// closes instead of loading.
			if(reportInfo == null){
				d.a(getApplicationContext(), "跳转时缺少参数");
				this.finish();
			}else{
				setContentView(R.layout.activity_report_details);
				super.initTitleBarWithDescp();
				initViews();
			}
		}

	}

	@SuppressLint("JavascriptInterface")
	private void initViews() {
		Log.d("aaa", "tv_title_name:" + title);
		titleText.setText(title);
		// Clicks toggle the favorite for reports whose isMe() is zero or less and delete the
		// report otherwise. The button is made unclickable first only when the network is up, and
		// the dialog and request callbacks make it clickable again.
		descpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(StringUtils.isNetworkAvailable(v.getContext())){
					descpButton.setClickable(false);
				}
				if (reportInfo.isMe() <= 0) {
					// 切换收藏
					toggleCollect();
				} else {
					//删除
					deleteReport(reportInfo);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MmApplication.getInstance().dismissLoading();
				// Result 6456 is set only when the favorite state differs from the one captured
				// when the report data arrived.
				if(collected != isCollected()) {
					setResult(6456);
				}
				ReportDetailsActivity.this.finish();
			}
		});
		webView = (WebView) findViewById(R.id.wvHtml);
		webView.getSettings().setAllowFileAccess(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// The same activity is exposed under two JavaScript names, so page scripts can call
		// getReportData and refresh through either Refresh or newsJsInterface.
		webView.addJavascriptInterface(this, "Refresh");
		webView.addJavascriptInterface(this, "newsJsInterface");
		// Mixed-content mode is set only on API 23 and above, letting an HTTPS page load HTTP
		// resources.
		if (Build.VERSION.SDK_INT >= 23) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// A report that already has a flow starts with the filled icon. reportDetail is still null
		// at this point, so only the icon changes.
		if (!TextUtils.isEmpty(reportInfo.getFlow())) {
			updateCollectIcon(true);
		}
		webView.loadUrl(htmlUrl);
		// The button stays unclickable until getReportData receives an errCode of 1.
		descpButton.setClickable(false);
	}

	@Override
	public void onBackPressed() {
		// 结果须在关闭页面前设置
		if (collected != isCollected()) {
			setResult(6456);
		}
		super.onBackPressed();
		MmApplication.getInstance().dismissLoading();
		ReportDetailsActivity.this.finish();
	}
	
	/**
	 * 报告详情js接口
	 */
	@JavascriptInterface
	public void getReportData(final String json){
		// JavaScript interface calls arrive on a WebView background thread, so all view and field
		// updates are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(json);
					int erroCode = jsonObject.getInt("errCode");
					// An errCode other than 1, a missing errCode or unparsable JSON hides the
					// button and leaves reportDetail unset, so isCollected stays false.
					if(erroCode != 1){
						//隐藏收藏按钮
						descpButton.setVisibility(View.GONE);
						return ;
					}else{
						descpButton.setVisibility(View.VISIBLE);
						descpButton.setClickable(true);
					}
				} catch (Exception e) {
					//隐藏收藏按钮
					descpButton.setVisibility(View.GONE);
					return ;
				}
				// The same JSON string is parsed a second time into ReportDetail. Its flow is
				// copied into reportInfo's report flow, which toggleCollect reads through
				// getReportFlow, and collected records the starting state for the check on exit.
				reportDetail = JSON.parseObject(json, ReportDetail.class);
				reportInfo.setReportFlow(reportDetail.getFlow());
				collected = isCollected();
				updateCollectIcon(collected);
			}
		});
	}

	/*********************************收藏/取消收藏相关方法*************************************/

	/**
	 * 切换收藏状态
	 */
	private void toggleCollect() {
		// A null flow ends the method here, with no dialog and no request.
		final String flow = getReportFlow();
		final String sessionId = userSession.getCurrentUser().getSessionId();
		if (flow == null) {// 未获取到
			return;
		}
		if (isCollected()) {// 已收藏
			// 提示是否取消收藏
			SimpleMessageDialog dialog = new SimpleMessageDialog(BasicActivity.getCurrentActivity(),
					"取消收藏提醒", "你确定取消对此报告单的收藏吗?", "确定",
					getString(R.string.cancel), new DialogActionListener() {

						@Override
						public void onConfirm() {
							// The unfavorite request is sent from onCancel; onConfirm only makes
							// the button clickable again.
							descpButton.setClickable(true);
						}

						@Override
						public void onCancel() {
							// Unfavoriting is keyed by hospital code and report ID rather than by
							// flow.
							eventBuilder2.send(
									new ApiRequests().cancelCollectReport(
											reportInfo.getHospitalCode(),
											reportInfo.getReportId(),
											sessionId), NullResult.class,
									new LoginStatusCallback() {

										@Override
										protected void onOtherSuccess(
												Object obj, int errCode,
												String errMsg) {
											descpButton.setClickable(true);
											// On errCode 1, updateCollectIcon(false) also clears
											// reportDetail's collect flag, so isCollected() now
											// returns false.
											if (errCode == 1) {
												updateCollectIcon(false);
												d
														.a(ReportDetailsActivity.this,
																"取消收藏成功");
											} else {
												MmApplication
														.getInstance()
														.showToast(errMsg,
																1);
											}
										}

										@Override
										protected void onOtherFailure(
												HttpException e, String msg) {
											descpButton.setClickable(true);
											MmApplication
													.getInstance()
													.showToast(
															getResources()
																	.getString(
																			R.string.net_error_msg),
															1);
										}

									});
						}
					});
			dialog.show();
		} else {// 未收藏
			// Favoriting sends the flow and asks for a raw String response, which is parsed by
			// hand below.
			eventBuilder2.send(new ApiRequests().collectReport(flow, sessionId), String.class,
					new LoginStatusCallback() {
						@Override
						protected void onOtherSuccess(Object o, int errCode,
								String errMsg) {
							descpButton.setClickable(true);
							if (errCode == 1) {
								updateCollectIcon(true);
								// The server's body.flow is stored only into objects whose flow is
								// still empty, so an existing flow is not overwritten. A parse
								// failure is only logged, and by then the icon has already been
								// updated.
								try {
									JSONObject jsonObj = new JSONObject(
											o.toString());
									JSONObject body = jsonObj
											.getJSONObject("body");
									String flow = body.getString("flow");
									if (reportInfo != null
											&& TextUtils.isEmpty(reportInfo
													.getFlow())) {
										reportInfo.setFlow(flow);
									}
									if (reportDetail != null
											&& TextUtils.isEmpty(reportDetail
													.getFlow())) {
										reportDetail.setFlow(flow);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								d.a(ReportDetailsActivity.this, "收藏成功");
							} else {
								MmApplication.getInstance()
										.showToast(errMsg, 1);
							}
						}

						@Override
						protected void onOtherFailure(HttpException e,
								String msg) {
							descpButton.setClickable(true);
							MmApplication.getInstance().showToast(
									getResources().getString(
											R.string.net_error_msg),
									1);
						}
					});
		}
	}

	/**
	 * 删除我的报告
	 * @param  reportInfo
	 */
	protected void deleteReport(final ReportInfo reportInfo) {
		// As in toggleCollect, the delete request is sent from onCancel and onConfirm only
		// re-enables the button.
		SimpleMessageDialog dialog = new SimpleMessageDialog(
				BasicActivity.getCurrentActivity(), "删除提醒", "你确定删除此报告吗?", "确定",
				getString(R.string.cancel), new DialogActionListener() {

					@Override
					public void onConfirm() {
						// 仅设置为可点击
						descpButton.setClickable(true);
					}

					@Override
					public void onCancel() {
						eventBuilder2.send(new ApiRequests().deleteHistoryReport(reportInfo.getHospitalCode(), reportInfo.getReportId()),
										NullResult.class, new LoginStatusCallback() {
									
									@Override
									protected void onOtherSuccess(Object obj, int errCode,
											String errMsg) {
										descpButton.setClickable(true);
										// On success, result 6456 is set and the page closes, so
										// the caller gets the same code as for a favorite change.
										if (errCode == 1) {
											d.a(ReportDetailsActivity.this, "删除成功");
											// 设置为删除成功, 关闭activity
											setResult(6456);
											ReportDetailsActivity.this.finish();
										} else {
											d.a(ReportDetailsActivity.this, errMsg);
										}
									}
									@Override
									public void onFailure(HttpException e,
											String msg) {
										descpButton.setClickable(true);
										d.a(ReportDetailsActivity.this, getString(R.string.net_error_msg));
									}
							});
					}
				});
		dialog.show();
	}
	
	/**
	 * 查看是否已经被收藏过
	 * 
	 * @return true 已收藏 false 未收藏
	 */
	private boolean isCollected() {
		// Returns false until getReportData has parsed a detail.
		return reportDetail == null ? false : reportDetail.collectFlag();
	}

	/**
	 * 更新收藏图标
	 * 
	 * @param collected 是否收藏过
	 */
	private void updateCollectIcon(final boolean collected) {
		// Keeps reportDetail's flag in step with the icon, so isCollected reflects the last
		// successful toggle.
		if (reportDetail != null) {
			reportDetail.collectFlag(collected);
		}
		// Posted with runOnUiThread so it can be called from any thread. For reports with isMe()
		// above zero the delete icon is shown whatever collected is.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (reportInfo.isMe() <= 0) {// 他人的报告
					if (collected) {// 已经收藏, 设置成实心的
						descpButton.setImageResource(R.drawable.favorite_blue);
					} else {// 未收藏
						descpButton.setImageResource(R.drawable.unfavorite_blue);
					}
				} else {
					//删除图标
					descpButton.setImageResource(R.drawable.icon_delete_box);
				}
			}
		});
	}

	/**
	 * 获取报告的flow, 用于收藏报告
	 * 
	 * @return null 未获取到
	 */
	private String getReportFlow(){
		// Returns the report flow, a separate field from the flow that a successful favorite
		// request fills.
		return reportInfo.getReportFlow();
	}
	
	@Override
	public void onLoadingChanged(boolean loading) {
		// When the network is back and the WebView shows the bundled net_error.html page, the
		// original URL is reloaded. When offline, the message is shown only as loading starts.
		if (StringUtils.isNetworkAvailable(this)) {
			if (webView.getUrl() != null && webView.getUrl().equals("file:///android_asset/net_error.html")) {
				this.webView.loadUrl(htmlUrl);
			}
		} else if (loading) {
			d.a(this, getResources().getString(R.string.net_error_msg));
		}
	}

	/*********************************处理*************************************/

	private Handler handler7 = new RefreshHandler(this);

	@JavascriptInterface
	public void refresh() {
		// Sending message 3 to RefreshHandler, built with this activity as its ProgressCallback,
		// hands the JavaScript-thread call over to the Handler's thread.
		handler7.sendEmptyMessage(3);
	}
	
	
}
