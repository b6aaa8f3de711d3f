/*
 * Shows the messages of one category, chosen by the integer extra "FLAG_MESSAGE_TYPE", and lets
 * the user open a message's detail screen or delete messages in bulk. Loading tries the
 * per-category memo cache first and falls back to a network request. A successful network load
 * caches the reply, resets the selection, leaves select mode and sends a mark-read request. The
 * same request builder runs in mode "1" to load, "2" to delete and "3" to mark read. The adapter
 * shares the parallel lists messages and selectedList, and selectedCount counts the checked rows
 * while the title bar switches select mode on and off.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.c.d;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MessageAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.SimpleConfirmDialog;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.User;
import com.prirator.mm.entity.UserMsgInfo;
import com.prirator.mm.entity.receiver.UserMsgInfoReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心。这个大列表，有删除功能。二级页消息列表也有全删模式和非全删模式
 * 
 */
@ContentView(R.layout.activity_msgcenter_sub)
public class MessageListActivity extends BasicActivity {

	/**
	 * Bottom bar holding delete-all, delete and the selected count; it is visible only in select
	 * mode.
	 */
	@ViewInject(R.id.rl_msg_delete)
	private RelativeLayout deleteBar;

	@ViewInject(R.id.lv_msg_info)
	private ListView listView;

	@ViewInject(R.id.tv_selected_count)
	private TextView selectedCountView;

	private MessageAdapter adapter;
	/**
	 * messages and selectedList are parallel, so selectedList.get(i) is the check state of
	 * messages.get(i); both are rebuilt together and handed to the adapter.
	 */
	private List<UserMsgInfo> messages;
	private List<Boolean> selectedList;
	/**
	 * Kept up to date one step at a time by the check callback, and set back to 0 whenever select
	 * mode is entered or left.
	 */
	private int selectedCount = 0;
	boolean editMode = false;
	// 消息类型
	private int messageType = -1;
	/**
	 * Stays -1 until initMessageList matches a type; each message from a network load gets this
	 * icon.
	 */
	private int defaultIconResId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);// 注解

		initTitleBar();
		setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);

		// 获取从前一个页面传递过来的参数，即消息类别
		messageType = getIntent().getIntExtra("FLAG_MESSAGE_TYPE", -1);

		// 未被调度时才初始化消息列表
		if (!scheduleService.redirectToLoginIfNeeded(this)) {
			initMessageList();
		}
	}

	/**
	 * 初始化标题栏：删除按钮图标，右侧"取消"文字默认隐藏
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		rightTitleText = (TextView) findViewById(R.id.reg_title_right_tx);
		descpButton.setImageResource(R.drawable.selector_msg_delete_new);
		rightTitleText.setText("取消");
		rightTitleText.setVisibility(View.GONE);
	}

	/**
	 * 根据消息分类，加载不同的数据
	 */
	private void initMessageList() {
		// 根据消息分类(messageType)设置标题和默认图标
		String title = "";
		// Only types 2 to 6 are handled; any other value leaves an empty title and
		// defaultIconResId at -1.
		switch (messageType) {
		case 2:
			title = "我的预约挂号消息";
			defaultIconResId = R.drawable.icon_my_register_msg;
			break;
		case 3:
			title = "我的报告单消息";
			defaultIconResId = R.drawable.icon_my_report_msg;
			break;
		case 4:
			title = "我的就诊提醒";
			defaultIconResId = R.drawable.icon_my_diagnose_msg;
			break;
		case 5:
			title = "我的缴费提醒";
			defaultIconResId = R.drawable.icon_my_pay_msg;
			break;
		case 6:
			title = "停诊通知";
			defaultIconResId = R.drawable.icon_stop_diagnosis_msg;
			break;
		}
		titleText.setText(title);

		// 设置下拉刷新的内容
		super.initPullRefresh(listView);
		// 退出多选（批量删除）的模式
		exitSelectMode();
		// 优先使用缓存数据
		loadCachedMessages();
	}

	/**
	 * 根据消息类别messageType，从缓存中获取数据，如果缓存的数据为空，则去网络上加载数据，并显示加载圈
	 */
	private void loadCachedMessages() {
		// The cache is keyed by class and messageType, so each category keeps its own entry.
		UserMsgInfoReceiver cachedRecerver = (UserMsgInfoReceiver) getDataFromMemo(
				UserMsgInfoReceiver.class, messageType);
		// 如果缓存中有数据，则直接用缓存中的数据；否则，去网络上加载，并显示加载圈
		if (cachedRecerver == null
				|| cachedRecerver.getBody() == null
				|| cachedRecerver.getBody().size() == 0) {
			// 去网络上加载数据
			fetchMessagesWithLoading();
		} else {
			// 使用缓存数据
			messages = cachedRecerver.getBody();
			// Cached data gets fresh all-false selection states of the same size; this path
			// neither stamps icons nor sends the mark-read request.
			selectedList = new ArrayList<Boolean>(messages.size());
			for (int i = 0; i < messages.size(); i++) {
				selectedList.add(false);
			}
			refreshListView();

			pullRefreshView.b();
		}
	}

	/**
	 * 从网络上加载数据
	 */
	private void fetchMessagesWithLoading() {
		MmApplication.getInstance().showLoadingIfOnline(this);
		fetchMessageList();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	/**
	 * 从网络上，加载消息列表数据
	 */
	private void fetchMessageList() {
		String idNo = "";
		// 获取当前用户
		userSession.refreshCurrentUser();
		// idNo stays "" when there is no current user.
		User currentU = null;
		if (userSession.getCurrentUser() != null) {
			currentU = userSession.getCurrentUser();
			idNo = currentU.getIdNo();
			Log.d("my", "currentU.getIdNo()=" + currentU.getIdNo());
		}

		ApiRequests getUserMsgArg = new ApiRequests();

		// Mode "1" asks the server for the message list of messageType.
		eventBuilder2.send(getUserMsgArg.getUserMsgInfo(idNo, "", "",
				messageType, "", "1", userSession.getCurrentUser()
						.getSessionId()), UserMsgInfoReceiver.class, new LoginStatusCallback() {
			@Override
			protected void onOtherSuccess(Object result, int loadType,
					String msg) {
				// Any other load type skips the data update and only redraws with the current
				// lists.
				if (loadType == 1) {
					UserMsgInfoReceiver regReceiver = (UserMsgInfoReceiver) result;
					if (regReceiver != null) {
						// 缓存加载的结果，按消息类别(messageType)区分
						setDataToMemo(UserMsgInfoReceiver.class, messageType, result);

						messages = regReceiver.getBody();
						if (messages != null && messages.size() > 0) {
							// 初始化数据
							selectedList = new ArrayList<Boolean>(
									messages.size());
							for (int i = 0; i < messages.size(); i++) {
								messages.get(i)
										.setMsgDefaultTitlePicResId(
												defaultIconResId);
								selectedList.add(false);
							}
							selectedCount = 0;
						}
					}
					// 退出选择模式
					exitSelectMode();
					// 设置为已读
					markMessagesRead(messageType);
				}
				// Runs for every load type, so the no-data view and the adapter follow whatever
				// messages now holds.
				refreshListView();
				// 刷新的内容加载完毕
				pullRefreshView.c();
			}

			@Override
			protected void onOtherFailure(HttpException error, String msg) {
				refreshListView();
				MmApplication.getInstance().showToast(
						getString(R.string.net_error_msg), Toast.LENGTH_LONG);
				pullRefreshView.c();
			}

		});

	}

	/**
	 * 显示大列表
	 */
	private void refreshListView() {
		// The adapter below is still created or updated on an empty list, so it is ready when data
		// arrives.
		if (messages == null || messages.size() == 0) {
			showNoData(noDataTips);
		} else {
			hideNoData();
		}

		// The adapter is built once; later calls swap in the current lists and notify it.
		if (adapter == null) {
			adapter = new MessageAdapter(this, messages, selectedList);
			adapter.setOnMoreActionListener(new MessageAdapter.MoreActionListener() {
				@Override
				public void onCheckChanged(CompoundButton buttonView,
						boolean isChecked, int pos) {
					// For example, checking two rows gives a count of 2, and unchecking one of
					// them gives 1.
					selectedList.set(pos, isChecked);
					if (isChecked)
						updateSelectedCount(selectedCount + 1);
					else
						updateSelectedCount(selectedCount - 1);
				}

				@Override
				public void onItemAction(View view, int position) {
				}

			});
			listView.setAdapter(adapter);
		} else {
			adapter.setMsgInfos(messages);
			adapter.setSelectedMessageList(selectedList);
			// In select mode notifyDataSetChanged is used; otherwise notifyDataSetInvalidated.
			if (adapter.isSelectMode()) {
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * 大列表中小条目监听
	 * 
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.lv_msg_info)
	private void onItemDetailClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent();

		// The message is read from the adapter's own list at the clicked position.
		UserMsgInfo selectedMsg = adapter.getMsgInfos().get(position);
		String flow = selectedMsg.getFlow();
		String hpCode = selectedMsg.getHospitalCode();

		Class<?> activityClass = null;

		// Type 2 needs a flow and otherwise stops with a notice. Type 4 without a flow opens the
		// register list with "isHistory". Types 3, 5 and 6 open their screen with no extras. Any
		// other type opens nothing.
		switch (messageType) {
		case 2:
			activityClass = ReservationOrDiagnoseDetailNewActivity.class;

			if (StringUtils.isEmpty(flow)) {
				d.a(MessageListActivity.this, "排班流水号为空");
				return;
			}
			intent.putExtra("flow", flow);
			intent.putExtra("HOSPITAL_CODE", hpCode);
			break;
		case 3:
			activityClass = MineReportActivity.class;
			break;
		case 4:
			if (StringUtils.isEmpty(flow)) {// 流水号为空，说明没有预约挂号记录
				intent.putExtra("isHistory", true);// 没有预约记录的情况下，显示就诊记录
				activityClass = MyRegisterActivity.class;
				break;
			}
			activityClass = ReservationOrDiagnoseDetailNewActivity.class;
			intent.putExtra("flow", flow);
			intent.putExtra("HOSPITAL_CODE", hpCode);

			break;
		case 5:
			activityClass = PayQueryCostActivity.class;
			break;
		case 6:

			activityClass = MyRegisterActivity.class;
			break;
		}

		if (activityClass != null) {
			intent.setClass(this, activityClass);
			startActivity(intent);
		}
	}

	/**
	 * 处理标题栏和多选状态下删除栏的点击
	 */
	@OnClick({ R.id.img_title_back, R.id.tv_delete_all, R.id.tv_delete,
			R.id.title_descp_btn, R.id.reg_title_right_tx })
	private void back(View v) {
		// One handler serves back, delete-all, delete, the title delete icon and the "cancel"
		// text.
		switch (v.getId()) {
		case R.id.tv_delete_all:
			// Delete-all and entering select mode do nothing when there are no messages.
			if (messages == null || messages.size() <= 0) {
				// no data
			} else {
				confirmDeleteAll();
			}
			break;
		case R.id.tv_delete:
			// The selected-delete dialog is offered only when the count is above 0.
			if (selectedCount > 0) {
				confirmDeleteSelected();
			}
			break;

		case R.id.img_title_back:
			this.finish();
			break;
		case R.id.title_descp_btn:
			if (messages == null || messages.size() <= 0) {
				// no data
			} else {
				enterSelectMode();
			}
			break;
		case R.id.reg_title_right_tx:
			exitSelectMode();
			break;
		}
	}

	/**
	 * 删除选中的(批量删除)
	 * 
	 * @param deleteAll
	 *            是否删除全部
	 */
	private void deleteMessages(boolean deleteAll) {
		if (messages == null || messages.size() == 0) {
			return;
		}

		// "all" is sent in place of ids when deleting everything.
		String idStr = "all";

		if (!deleteAll) {// 如果不是全选情况下，那么就只删除选择的记录，批量删除
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < selectedList.size(); i++) {// 批量删除
				if (selectedList.get(i)) {
					sb.append(messages.get(i).getMsgId()).append("|");
				}
			}

			// Drops the trailing separator, e.g. ids 7 and 9 selected build "7|9|", which becomes
			// "7|9".
			sb.deleteCharAt(sb.length() - 1);// 删除掉最后一个字符
			idStr = sb.toString();
		}

		ApiRequests getUserMsgArg = new ApiRequests();
		// Mode "2" deletes the ids in idStr for messageType.
		eventBuilder2.send(getUserMsgArg.getUserMsgInfo(userSession
				.getCurrentUser().getIdNo(), "", "", messageType, idStr, "2",
				userSession.getCurrentUser().getSessionId()), UserMsgInfoReceiver.class,
				new LoginStatusCallback() {
					@Override
					protected void onOtherSuccess(Object result, int loadType,
							String msg) {
						if (loadType != 1) {
							d.a(MessageListActivity.this, msg);
						}
						// The list is reloaded from the server after both success and failure; a
						// successful reload also leaves select mode.
						fetchMessageList();
						pullRefreshView.c();
					}

					@Override
					protected void onOtherFailure(HttpException error,
							String msg) {
						fetchMessageList();
						MmApplication.getInstance().showToast(
								getString(R.string.net_error_msg),
								Toast.LENGTH_LONG);
						pullRefreshView.c();
					}

				});

	}

	/**
	 * 确认后删除全部消息
	 */
	private void confirmDeleteAll() {
		SimpleConfirmDialog deleteAllDialog = new SimpleConfirmDialog(this,
				"您确定要删除信息吗？", new DialogActionListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onConfirm() {
						deleteMessages(true);
					}
				});
		deleteAllDialog.setButtonTexts("取消", "确定");
		deleteAllDialog.show();

	}

	/**
	 * 确认后删除选中的消息
	 */
	private void confirmDeleteSelected() {
		SimpleConfirmDialog deleteSelectedDialog = new SimpleConfirmDialog(
				this, "您确定要删除信息吗？", new DialogActionListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onConfirm() {
						deleteMessages(false);
					}
				});
		deleteSelectedDialog.setButtonTexts("取消", "确定");
		deleteSelectedDialog.show();
	}

	/**
	 * 设置为已读，只在从网络上加载数据后才执行
	 * 
	 * @param msgType
	 */
	private void markMessagesRead(int msgType) {

		ApiRequests getUserMsgArg = new ApiRequests();
		// Mode "3" marks msgType as read; success is ignored, while failure redraws the list and
		// shows a network-error toast.
		eventBuilder2.send(getUserMsgArg.getUserMsgInfo(userSession
				.getCurrentUser().getIdNo(), "", "", msgType, "", "3",
				userSession.getCurrentUser().getSessionId()), UserMsgInfoReceiver.class,
				new LoginStatusCallback() {
					@Override
					protected void onOtherSuccess(Object result, int loadType,
							String msg) {
					}

					@Override
					protected void onOtherFailure(HttpException error,
							String msg) {
						refreshListView();
						MmApplication.getInstance().showToast(
								getString(R.string.net_error_msg),
								Toast.LENGTH_LONG);
					}

				});
	}

	/**
	 * 退出选择模式(退出批量删除状态)
	 */
	private void exitSelectMode() {
		// 回退按钮可见
		backButton.setVisibility(View.VISIBLE);
		// 右侧"取消"不可见
		rightTitleText.setVisibility(View.GONE);
		// 删除按钮可见
		descpButton.setVisibility(View.VISIBLE);
		// 底部有个"删除全部"、删除、已选这个条不可见
		deleteBar.setVisibility(View.GONE);
		// 清0
		updateSelectedCount(0);
		// The adapter is null before the first refreshListView, so only the views are reset then.
		if (adapter != null) {
			// 退出选择模式
			adapter.setSelectMode(false);
		}
	}

	/**
	 * 进入多选状态，应用于删除功能中
	 */
	private void enterSelectMode() {
		// 回退按钮不可见；
		backButton.setVisibility(View.INVISIBLE);
		// 右侧显示"取消"
		rightTitleText.setVisibility(View.VISIBLE);
		// 删除按钮不可见
		descpButton.setVisibility(View.GONE);
		// 底部有个"删除全部"、删除、已选这个条可见
		deleteBar.setVisibility(View.VISIBLE);

		if (adapter != null) {
			adapter.setSelectMode(true);
		}
		// 全部取消
		if (selectedList != null) {
			// Clears earlier checks so a new selection starts from zero.
			for (int i = 0; i < selectedList.size(); i++) {
				selectedList.set(i, false);
			}
		}
		// 清0
		updateSelectedCount(0);
	}

	/**
	 * 下拉刷新时重新加载消息列表
	 */
	@Override
	protected void onHeaderRefresh(AbPullToRefreshView view) {
		super.onHeaderRefresh(view);
		// A pull-down always goes to the network and bypasses the cache.
		fetchMessageList();
	}

	/**
	 * 关闭时设置返回结果
	 */
	@Override
	public void finish() {
		// -1 is Activity.RESULT_OK; it is set on every close, including the back button and the
		// close from onActivityResult.
		setResult(-1);
		super.finish();
	}

	/**
	 * 更新"已选 X条"右边的值(选中的个数)
	 * 
	 * @param count
	 */
	public void updateSelectedCount(int count) {
		selectedCount = count;
		// Shown as "已选 N", e.g. "已选 3".
		selectedCountView.setText("已选 " + count);
	}

	@Override
	protected void onNoDataRefresh() {
		super.onNoDataRefresh();
		// The no-data view's retry reloads from the network.
		fetchMessageList();
	}

	/**
	 * 从详情页回来后，根据结果关闭页面或重新加载数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// requestCode为99且结果不是999时，关闭此页面
		if (requestCode == 99 && resultCode != 999) {
			finish();
		} else if (resultCode == 999) {// 结果为999时，重新加载数据
			initMessageList();
		}
		pullRefreshView.c();
	}

}
