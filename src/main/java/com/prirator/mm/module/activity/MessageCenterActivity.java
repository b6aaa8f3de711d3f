/*
 * Shows the user's message groups in a list whose rows can be swiped to reveal a delete button.
 * Loading waits until redirectToLoginIfNeeded reports no redirect, or until result code 999 comes
 * back. Data comes either from the memo cache slot filled by fetchMessageList or from a
 * getUserMsgInfo request with sFlag "1". Deleting sends the same request with sFlag "2" and
 * msgType "all" for the tapped row's group and then fetches the list again. updateList is the
 * single place that redraws the list or the no-data tips. Tapping a row opens a detail screen with
 * request code 1, and a RESULT_OK return reloads.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MessageIndexAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.SimpleConfirmDialog;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.UserMsgInfo;
import com.prirator.mm.entity.receiver.UserMsgInfoReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenu;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuCreator;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuItem;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.List;

/**
 * 消息中心Activity
 */
@ContentView(R.layout.activity_msgcenter)
public class MessageCenterActivity extends BasicActivity {

    @ViewInject(R.id.lv_msg_center)
    private SwipeMenuListView msgListView;

    private List<UserMsgInfo> msgList; // 消息数据列表

    private MessageIndexAdapter adapter;
    private SwipeMenuCreator menuCreator;

    private String healthTipsUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initTitleBar();

        titleText.setText("消息中心");
        super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
        // The no-data tips type and the pull-refresh wiring are set up before the login check, so
        // they exist whether loading starts now or later from onActivityResult.
        super.initPullRefresh((ViewGroup) msgListView);

        // The list and its swipe menu are set up here only when redirectToLoginIfNeeded returns false.
        // Otherwise initListView runs from onActivityResult once result code 999 arrives.
        if (!scheduleService.redirectToLoginIfNeeded(MessageCenterActivity.this)) {
            initListView();
        }
    }

    private void initListView() {
        // step 1. create a MenuCreator
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // Example: 90 dp becomes 270 px on a screen with density 3. A title colour of -1
                // is the ARGB int 0xFFFFFFFF.
                deleteItem.setWidth(StringUtils.dip2px(MessageCenterActivity.this, 90.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(-1);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // step 3. listener item click event
        msgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The creator adds only one item, so index 0 is always the delete button.
                switch (index) {
                    case 0:
                        confirmDelete(position);

                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // set MenuCreator
        msgListView.setMenuCreator(menuCreator);

        initData();

    }

    private void initData() {
        // Reuses the list that fetchMessageList caches under UserMsgInfoReceiver slot 0. A missing
        // or empty cache is requested at once; a non-empty one is shown, and the pull refresh that
        // b() starts then fetches the list again.
        UserMsgInfoReceiver receiver = (UserMsgInfoReceiver) getDataFromMemo(UserMsgInfoReceiver.class, 0);
        // A cache counts as unusable if the receiver is missing, its body is null, or the body is
        // empty; any of these leads to a network load.
        boolean reqNec = receiver == null || receiver.getBody() == null || receiver.getBody().size() == 0;
        if (reqNec) {
            checkLoginAndLoad();
        } else {
            msgList = receiver.getBody();
            updateList();
            pullRefreshView.b();
        }
    }

    /**
     * 显示删除消息的提示框
     */
    private void confirmDelete(final int position) {
        SimpleConfirmDialog dialog = new SimpleConfirmDialog(MessageCenterActivity.this, "您确定要删除信息吗？", new DialogActionListener() {

            @Override
            public void onConfirm() {
                // The group type of the tapped row is what gets deleted, so the whole group goes,
                // not a single message.
                final int groupType = Integer.parseInt(msgList.get(position).getMsgGroupType());

                deleteMessage(groupType);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setButtonTexts("取消", "确定");
        dialog.show();
    }

    @Override
    protected void initEvent() {
        super.initEvent();

    }

    private void checkLoginAndLoad() {
        MmApplication.getInstance().showLoadingIfOnline(MessageCenterActivity.this);

        fetchMessageList();
    }

    /**
     * 获取消息列表
     */
    private void fetchMessageList() {
        // Refreshes the session user first, so that the idNo and sessionId placed in the request
        // are current.
        userSession.refreshCurrentUser();
        ApiRequests requests = new ApiRequests();
        String idNo = userSession.getCurrentUser().getIdNo(); // 身份证号码IdNo
        String msgId = "";
        String productId = ""; // 移动端固定传入空字符串
        int GroupType = 0;
        String msgType = "";
        String sFlag = "1"; // 1代表是取数据
        String loginSession = userSession.getCurrentUser().getSessionId(); // sessionId
        eventBuilder2.send(requests.getUserMsgInfo(idNo, msgId, productId, GroupType, msgType, sFlag, loginSession), UserMsgInfoReceiver.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object response, int resultId, String resultMsg) {
                // Only resultId 1 replaces the cache and msgList. Any other result leaves the
                // previous list in place, but updateList still runs so the screen and the refresh
                // control are updated.
                if (resultId == 1) {
                    UserMsgInfoReceiver receiver = (UserMsgInfoReceiver) response;
                    if (receiver != null) {
                        setDataToMemo(UserMsgInfoReceiver.class, 0, receiver);
                        msgList = receiver.getBody();
                    }
                }
                updateList();
                pullRefreshView.c();
            }

            @Override
            protected void onOtherFailure(HttpException error, String msg) {
                // On a network failure the old msgList, if any, is redrawn; the cache is not
                // touched.
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), 1);
                updateList();
                pullRefreshView.c();
            }
        });
    }

    /**
     * 删除消息
     *
     * @param groupType 要删除的消息类型
     */
    private void deleteMessage(int groupType) {
        // With no rows loaded there is no group to delete, so no request is sent.
        if (msgList == null || msgList.size() == 0) {
            return;
        }

        ApiRequests requests = new ApiRequests();
        String idNo = userSession.getCurrentUser().getIdNo(); // 身份证号码IdNo
        String msgId = "";
        String productId = ""; // 移动端固定传入空字符串
        String msgType = "all"; // all删除该组全部信息
        String sFlag = "2"; // 固定传2代表是删除
        String loginSession = userSession.getCurrentUser().getSessionId(); // sessionId
        eventBuilder2.send(requests.getUserMsgInfo(idNo, msgId, productId, groupType, msgType, sFlag, loginSession), UserMsgInfoReceiver.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object response, int resultId, String resultMsg) {
                // A non-1 result passes the server's resultMsg to com.ab.c.d.a. On every path the
                // list is fetched again, so the screen shows what the server now holds.
                if (resultId != 1) {
                    com.ab.c.d.a(MessageCenterActivity.this, resultMsg);
                }
                fetchMessageList();
                pullRefreshView.c();
            }

            @Override
            protected void onOtherFailure(HttpException error, String msg) {
                fetchMessageList();
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), 1);
                pullRefreshView.c();
            }
        });

    }

    private void updateList() {
        if (msgList == null || msgList.size() == 0) {
            super.showNoData(noDataTips);
        } else {
            // Only the first row whose trimmed group type is "1" is passed to
            // setDisableTouchPosition; the loop stops at the first match.
            for (int i = 0; i < msgList.size(); i++) {
                if (msgList.get(i).getMsgGroupType().trim().equals("1")) {
                    msgListView.setDisableTouchPosition(i);
                    break;
                }
            }

            super.hideNoData();
        }

        // The adapter is built on the first call and reused afterwards. If that first call comes
        // while msgList is still null, the adapter is built with null.
        if (adapter == null) {
            adapter = new MessageIndexAdapter(MessageCenterActivity.this, msgList);
            msgListView.setAdapter(adapter);
        } else {
            adapter.setUserMsgInfoList(msgList);
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 消息类型列表的点击事件
     */
    @OnItemClick(R.id.lv_msg_center)
    private void onMsgTypeItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes msgList directly, so the adapter must show rows in the same
        // order as msgList.
        UserMsgInfo info = msgList.get(position);
        final int msgType;
        try {
            // A group type that is not a number ends the click with no screen opened.
            msgType = Integer.parseInt(info.getMsgGroupType());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // Every target is started with request code 1. Groups 2–6 each pass their own type number
        // to MessageListActivity, and any other number does nothing.
        switch (msgType) {
            case 1: // 健康宣教的消息
                Intent intent = new Intent(MessageCenterActivity.this, HealthTipsActivity.class);
                intent.putExtra("HEALTH_TIPS_URL", healthTipsUrl);
                startActivityForResult(intent, 1);
                break;
            case 2:
                intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("FLAG_MESSAGE_TYPE", 2); // 传消息类型是2
                startActivityForResult(intent, 1);
                break;
            case 3:
                intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("FLAG_MESSAGE_TYPE", 3); // 传消息类型是3
                startActivityForResult(intent, 1);
                break;
            case 4:
                intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("FLAG_MESSAGE_TYPE", 4); // 传消息类型是4
                startActivityForResult(intent, 1);
                break;
            case 5:
                intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("FLAG_MESSAGE_TYPE", 5); // 传消息类型是5
                startActivityForResult(intent, 1);
                break;
            case 6:
                intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("FLAG_MESSAGE_TYPE", 6); // 传消息类型是6
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        // Finishes without setting a result.
        finish();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        // A pull-down refetches from the server and skips the memo cache.
        fetchMessageList();
    }

    @Override
    protected void onNoDataRefresh() {
        fetchMessageList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The checks run in order: request 99 with any code other than 999 closes this screen; 999
        // from any request builds the list and loads data; RESULT_OK reloads through initData. For
        // example, returning from a message list with request 1 and RESULT_OK takes the third
        // branch.
        if (requestCode == 99 && resultCode != 999) {
            finish();
        } else if (resultCode == 999) {
            initListView();
        } else if (resultCode == RESULT_OK) {
            initData(); // 重新刷新一下当前列表（消息中心）
        }
    }
}
