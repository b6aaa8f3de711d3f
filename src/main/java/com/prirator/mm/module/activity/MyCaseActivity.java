/*
 * Shows the signed-in user's gender icon and name above a list of their medical records, and each
 * row can be swiped open to delete it. When onCreate finds that no login redirect is needed, it
 * sets up the header and swipe menu. It then shows the records cached in the memo slot for
 * MyRecordListReceiver at key 0, and fetches from the server only when that cache is missing or
 * empty. Fetches and deletes both end in showRecords, which rewrites the records list that the
 * adapter shares by reference and switches the no-data tip on or off. Pull-down and no-data
 * refreshes fetch again.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.NjApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.RecordListItem;
import com.prirator.mm.entity.User;
import com.prirator.mm.entity.receiver.MyRecordListReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenu;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuCreator;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuItem;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class MyCaseActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 用户性别
     */
    private TextView genderView;

    /**
     * 用户名
     */
    private TextView nameView;

    /**
     * 建立档案按钮
     */
    private TextView fileButton;

    /**
     * 病例历史列表
     */
    private SwipeMenuListView recordListView;

    /**
     * 病例历史记录列表adapter
     */
    private RecordListAdapter recordAdapter;

    /**
     * 记录数据
     */
    private List<RecordListItem> records = new ArrayList<RecordListItem>();
    
    /**
     * Built in setupUserAndMenu, where it supplies one delete item per row; it stays null when
     * onCreate redirects to login.
     */
    private SwipeMenuCreator menuCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_case);
        initTitleBarWithDescp();
        titleText.setText("我的病历");
        backButton.setOnClickListener(this);
        descpButton.setImageResource(R.drawable.selector_title_add);
        descpButton.setOnClickListener(this);
        descpButton.setVisibility(View.VISIBLE);
        genderView = (TextView) findViewById(R.id.textView1);
        nameView = (TextView) findViewById(R.id.textView2);
        fileButton = (TextView) findViewById(R.id.textView3);
        recordListView = (SwipeMenuListView) findViewById(R.id.listView);
        fileButton.setOnClickListener(this);
        recordListView.setOnItemClickListener(this);
        setNoDataTips(ErrorTips.Type.CASE_INFO_NULL);
        initPullRefresh((ViewGroup) recordListView);
        // When redirectToLoginIfNeeded returns true, this method sets up neither the user header
        // and swipe menu nor the record list.
        if (!scheduleService.redirectToLoginIfNeeded(this)) {
            setupUserAndMenu();
            loadCachedRecords();
        }

    }

    private void setupUserAndMenu() {
        // 设置用户相关信息
        User user = userSession.getCurrentUser();
        if (user.isMan()) {
            genderView.setBackgroundResource(R.drawable.user_male_icon);
        } else {
            genderView.setBackgroundResource(R.drawable.user_female_icon);
        }
        nameView.setText(user.getName());
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Every row gets this single item, so its menu index is 0, which is the only case
                // onMenuItemClick handles.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setWidth(StringUtils.dip2px(MyCaseActivity.this, 90.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                // As an ARGB color int, -1 is 0xFFFFFFFF, which is opaque white.
                deleteItem.setTitleColor(-1);
                menu.addMenuItem(deleteItem);
            }
        };

        recordListView.setMenuCreator(menuCreator);
        recordListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int itemId) {
                // Index 0 is the delete item added by menuCreator; any other id falls through and
                // nothing happens.
                switch (itemId) {
                case 0:
                    deleteRecord(position);
                    break;
                }
                return false;
            }
        });
        recordListView.setEnabled(true);
    }

    private void loadCachedRecords() {
        // fetchRecords writes this memo entry under MyRecordListReceiver and key 0 after each
        // successful response, so it holds the last receiver the server returned.
        final MyRecordListReceiver receiver = (MyRecordListReceiver) getDataFromMemo(MyRecordListReceiver.class, 0);
        // A missing receiver, a null body and an empty body all count as no cache and trigger a
        // network fetch; a non-empty body is shown without one.
        if (receiver == null || receiver.getBody() == null
                || receiver.getBody().size() == 0) {
            fetchRecords();
        } else {
            showRecords(receiver.getBody());
            pullRefreshView.b();
        }

    }

    private void showRecords(List<RecordListItem> results) {
        // A null argument keeps the current records and only refreshes the no-data tip and the
        // list, and deleteRecord relies on this after removing an item itself. A non-null list
        // replaces the contents, so an empty list clears them and shows noDataTips.
        if (results != null) {
            records.clear();
            records.addAll(results);
        }
        if (records.size() == 0) {
            showNoData(noDataTips);
        } else {
            hideNoData();
        }
        if (recordAdapter == null) {
            // The blank header is added once, before setAdapter, and shifts list positions by one;
            // onItemClick takes that one back off.
            recordListView.addHeaderView(new View(this));
            // The adapter wraps the records list itself, so later clear, addAll and remove calls
            // show up after notifyDataSetChanged.
            recordAdapter = new RecordListAdapter(records);
            recordListView.setAdapter(recordAdapter);
        } else {
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.img_title_back:
            finish();
            break;
        // The result of this CaseInfoActivity launch comes back through onActivityResult, which
        // checks for a result code equal to CaseInfoActivity.requestCode.
        case R.id.title_descp_btn:
            startActivityForResult(new Intent(this, CaseInfoActivity.class),
                    CaseInfoActivity.requestCode);
            break;
        case R.id.textView3:
            com.umeng.analytics.b.a(this, "bingli_dangan_um_eid");
            startActivity(new Intent(this, MyFileActivity.class));
            break;
        }
    }

    @Override
    protected void onNoDataRefresh() {
        fetchRecords();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView pullRefreshView) {
        super.onHeaderRefresh(pullRefreshView);
        fetchRecords();
    }

    private void fetchRecords() {
        // Sends the current user's id number and session id with the fixed arguments "0" and "50",
        // and the response is parsed as MyRecordListReceiver.
        eventBuilder2
                .send(new ApiRequests().getMyRecordList(userSession.getCurrentUser().getIdNo(), "0", "50",
                        "", userSession.getCurrentUser().getSessionId()),
                        MyRecordListReceiver.class, new LoginStatusCallback() {

                            // fetched starts as an empty list. A result code other than 1, or a
                            // null object, therefore ends in showRecords with that empty list and
                            // clears the records. A null body instead leaves fetched null, and the
                            // records already shown stay.
                            ArrayList<RecordListItem> fetched = new ArrayList<RecordListItem>();

                            @Override
                            protected void onOtherSuccess(Object obj,
                                    int resultCode, String msg) {
                                if (resultCode == 1) {
                                    if (obj != null) {
                                        // Caching the whole receiver here is what lets
                                        // loadCachedRecords skip the network on a later visit.
                                        setDataToMemo(
                                                MyRecordListReceiver.class,
                                                0,
                                                obj);
                                        fetched = ((MyRecordListReceiver) obj)
                                                .getBody();

                                    }
                                }
                                showRecords(fetched);
                                pullRefreshView.c();
                            }

                            @Override
                            protected void onOtherFailure(
                                    HttpException e,
                                    String s) {
                                com.ab.c.d.a(MyCaseActivity.this,
                                        getResources().getString(R.string.net_error_msg));
                                pullRefreshView.c();
                                // fetched is still the empty list in this callback, so a failed
                                // request clears the records and shows the no-data tip.
                                showRecords(fetched);
                            }
                        });

    }

    protected void deleteRecord(final int position) {
        // The record is read before the request is sent, and on success that same record is
        // removed, wherever it stands in records by then.
        final RecordListItem record = records.get(position);
        MmApplication.getInstance().showLoadingIfOnline(MyCaseActivity.this);
        eventBuilder2
                .send(new ApiRequests().deleteMyRecord(userSession.getCurrentUser().getIdNo(),
                        "", userSession.getCurrentUser().getSessionId(), record
                                .getRecordId()),
                        NullResult.class, new LoginStatusCallback() {
                            @Override
                            protected void onOtherSuccess(Object obj,
                                    int resultCode, String msg) {
                                pullRefreshView.c();
                                // Only result code 1 removes the record; any other code, like a
                                // failed request, keeps it and just redraws through
                                // showRecords(null).
                                if (resultCode == 1) {
                                    records.remove(record);
                                }
                                showRecords(null);
                            }

                            @Override
                            protected void onOtherFailure(
                                    HttpException e,
                                    String s) {
                                com.ab.c.d.a(MyCaseActivity.this,
                                        getResources().getString(R.string.net_error_msg));
                                pullRefreshView.c();
                                showRecords(null);
                            }
                        });

    }

    class RecordListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this list with the activity's records list, so the adapter
         * reads the same entries the activity edits.
         */
        public List<RecordListItem> items = new ArrayList<RecordListItem>();

        public RecordListAdapter(List<RecordListItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the item id.
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A recycled row already carries its ViewHolder as its tag, so view_item_my_case_2 is
            // inflated only when no row is passed in.
            if (arg1 == null) {
                ViewHolder holder = new ViewHolder(arg2.getContext(),
                        R.layout.view_item_my_case_2);
                arg1 = holder.rootView;
                arg1.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) arg1.getTag();
            RecordListItem record = items.get(arg0);
            // The five text views show treatment time, doctor suggestion, hospital name,
            // department name and doctor name, in that order.
            holder.textViews[0].setText(record.getTreatmentTime());
            holder.textViews[1].setText(record.getDoctorSug());
            holder.textViews[2].setText(record.getHosName());
            holder.textViews[3].setText(record.getDeptName());
            holder.textViews[4].setText(record.getDocName());

            return arg1;
        }

        class ViewHolder {
            private LinearLayout contentLayout;
            /**
             * item布局的文本内容区域
             */
            private TextView[] textViews = new TextView[5];
            /**
             * 对应一个item布局
             */
            private View rootView;

            public ViewHolder(Context context, int viewId) {
                rootView = View.inflate(context, viewId, null);

                contentLayout = (LinearLayout) rootView
                        .findViewById(R.id.linearLayout);

                // 根据命名规范初始化
                for (int i = 0; i < textViews.length; i++) {

                    // Each TextView is found through a resource id named from its index: i = 0
                    // looks up "textView1" and i = 4 looks up "textView5", so the row layout must
                    // declare those five ids.
                    textViews[i] = (TextView) rootView
                            .findViewById(NjApplication.getResourceId(
                                    "id", "textView" + (i + 1)));
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        int pos = arg2 - 1; // skip the header view
        // A tap on the blank header gives pos -1 and is ignored; the first record sits at list
        // position 1 and maps to records index 0.
        if (pos >= 0)
            CaseInfoActivity.launch(this, records.get(pos));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 with any result other than 999 closes this screen. A result code of 999
        // reloads from the memo cache whatever the request code, and a result code equal to
        // CaseInfoActivity.requestCode calls pullRefreshView.b().
        if (requestCode == 99 && resultCode != 999) {
            finish();
        } else {
            if (resultCode == 999) {
                loadCachedRecords();
            }
            if (resultCode == CaseInfoActivity.requestCode) {
                pullRefreshView.b();
            }

        }
    }

}
