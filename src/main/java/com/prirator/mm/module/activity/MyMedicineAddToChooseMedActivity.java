/*
 * Lists drug names so the user can pick one, then returns the choice to the caller. On start,
 * medItems is first filled from cached payment details, keeping only items whose class is "0". If
 * that yields nothing, the server is asked for the user's drug names, the reply is cached, and
 * each name becomes a PayItemDetail. medItems is the one list shared with PopDiaAdapter, so loads
 * refill it in place and then notify the adapter. Tapping a row toggles its radio button and
 * closes the screen at once, returning result code 2 with the name, or an empty string, under
 * "choosedMed".
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.entity.DrugNameInfoList;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.paybean.PayCostBean;
import com.prirator.mm.entity.paybean.PayCostDetailForDisplay;
import com.prirator.mm.entity.paybean.PayItemDetail;
import com.prirator.mm.eventdispatch.api.RequestSender;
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
 * 选择药品名界面
 * 
 */
@ContentView(R.layout.activity_mymedicineadd_choosemed)
public class MyMedicineAddToChooseMedActivity extends BasicActivity {
    @ViewInject(R.id.listView)
    private ListView listView;

    private PopDiaAdapter adapter;
    /**
     * Sent as the search term; nothing here changes it from empty.
     */
    private String keyword = "";// 关键字
    /**
     * Shared with the adapter and never reassigned, only cleared and refilled.
     */
    private List<PayItemDetail> medItems = new ArrayList<PayItemDetail>();
    /**
     * Starts from the caller's extra; any row whose title matches it, ignoring case, shows as
     * checked.
     */
    private String chosenMed = "";// 已经选中的药品

    /**
     * 
     * 带参数启动选择药品名界面
     * @param activity
     * @param medName
     */
    public static void start(BasicActivity activity, String medName) {
        // Uses request code 1, so the caller receives chooseMed's result code 2 and the
        // "choosedMed" extra under that request.
        Intent intent = new Intent(activity, MyMedicineAddToChooseMedActivity.class);
        intent.putExtra("ed_drug_name", medName);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        if (getIntent().hasExtra("ed_drug_name")) {
            this.chosenMed = getIntent().getStringExtra("ed_drug_name");
        }
        initTitle();
        initListView();
        clearAndLoad();
    }

    /**
     * 
     * 初始化标题，提示
     */
    private void initTitle() {
        super.initTitleBar();
        titleText.setText("");
    }

    /**
     * 
     * 初始化listView
     */
    private void initListView() {
        super.setNoDataTips(ErrorTips.Type.CHOOSE_MED);
        super.initPullRefresh((ViewGroup) listView);

        adapter = new PopDiaAdapter(medItems);
        adapter.setDataList(medItems);
        listView.setAdapter(adapter);

        super.hideNoData();
    }

    /**
     * 清空列表并加载数据
     */
    private void clearAndLoad() {
        // The list is emptied first, so only cached or freshly fetched items are shown.
        if (medItems != null && medItems.size() > 0) {
            medItems.clear();
        }
        loadCachedData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Sets the request sender that fetchDrugNames uses; that method relies on this having run
        // first.
        eventBuilder2 = (RequestSender) getEvent(RequestSender.class);
    }

    /**
     * 
     * 获取预诊单的药品信息
     * @param showLoading
     */
    public void fetchDrugNames(final boolean showLoading) {

        // Pull-to-refresh passes false and relies on the pull view's own indicator instead.
        if (showLoading) {
            MmApplication.getInstance().showLoadingIfOnline((Context) this);
        }

        ApiRequests apiRequest = new ApiRequests();
        eventBuilder2.send(apiRequest.getUserPrenoDrugInfo(this.keyword,
                userSession.getCurrentUser().getIdNo(), "",
                userSession.getCurrentUser().getSessionId()), DrugNameInfoList.class,
                new LoginStatusCallback() {
                    @Override
                    protected void onOtherSuccess(final Object obj, final int index, final String msg) {
                        // On index 1, the raw reply is cached under DrugNameInfoList slot 0 before
                        // its body is converted; a null body leaves medItems unchanged. Both
                        // branches, and the failure path, end by refreshing the list and the pull
                        // view.
                        switch (index) {
                        case 1:
                            if (obj != null) {
                                setDataToMemo(DrugNameInfoList.class, 0, obj);
                                if (((DrugNameInfoList) obj).getBody() != null) {
                                    fillItemsFromDrugNames(((DrugNameInfoList) obj).getBody());
                                }
                            }
                            break;
                        default:
                            com.ab.c.d.a(MyMedicineAddToChooseMedActivity.this, msg);
                            break;
                        }
                        refreshAdapter();
                        pullRefreshView.c();
                    }

                    @Override
                    protected void onOtherFailure(final HttpException err, final String msg) {
                        com.ab.c.d.a(MmApplication.getInstance(),
                                getString(R.string.net_error_msg));
                        refreshAdapter();
                        pullRefreshView.c();
                    }
                });

    }

    /**
     * 
     * 加载缓存中药品名称列表
     */
    private void loadCachedData() {
        // If the cached bean is missing or its payment body is empty, medItems keeps its current
        // contents and the adapter is not refreshed; refreshState then decides whether to fetch.
        PayCostBean payCostBean = (PayCostBean) this.getDataFromMemo(PayCostBean.class, 0);
        List<PayCostDetailForDisplay> data = null;

        if (payCostBean != null) {
            data = payCostBean.getPaymentBody();
        }

        if (data != null && data.size() != 0) {
            filterPaymentItems(data);
            refreshAdapter();
        }

        refreshState();
    }

    private void refreshState() {
        pullRefreshView.c();
        // When cached items were found, no request is made; otherwise the server is queried with
        // the loading indicator shown.
        if (medItems != null && medItems.size() > 0) {
            pullRefreshView.b();
        } else {
            super.hideNoData();
            fetchDrugNames(true);
        }
    }

    /**
     * 
     * 根据类型进行过滤
     * @param data
     */
    @Deprecated
    private void filterPaymentItems(final List<PayCostDetailForDisplay> data) {
        // Null or empty input leaves the existing items untouched. Otherwise the list is cleared
        // and only details whose itemClass equals "0", ignoring case, are copied; a null itemClass
        // throws.
        if (data != null && data.size() > 0) {

            if (this.medItems != null && this.medItems.size() > 0) {
                this.medItems.clear();
            }

            for (PayCostDetailForDisplay model : data) {

                List<PayItemDetail> druglist = model.getDetailList();

                if (druglist != null) {

                    for (int i = 0; i < druglist.size(); i++) {

                        if (druglist.get(i).getItemClass().equalsIgnoreCase("0")) {
                            this.medItems.add(druglist.get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * 
     * 转换为界面展示的PayItemDetail实体类型
     * @param data
     */
    private void fillItemsFromDrugNames(final List<DrugNameInfoList.DrugNameInfo> data) {

        // An empty reply keeps the current items. Otherwise each name becomes a PayItemDetail with
        // only its name set.
        if (data != null && data.size() > 0) {

            if (medItems != null && medItems.size() > 0) {
                medItems.clear();
            }

            for (DrugNameInfoList.DrugNameInfo model : data) {
                PayItemDetail vm = new PayItemDetail();
                vm.setItemName(model.getDrugName());
                this.medItems.add(vm);
            }
        }
    }

    /**
     * 
     * 刷新列表
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        // With no items, the no-data tips chosen in initListView are shown.
        if (medItems == null || medItems.size() == 0) {
            super.showNoData(noDataTips);
        } else {
            super.hideNoData();
        }
    }

    /**
     * 返回
     */
    @OnClick({ 2131427893 })
    private void back(final View v) {
        this.finish();
    }

    /**
     * 选取与取消选中操作
     */
    @OnItemClick(2131427423)
    private void chooseMed(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // getView checks a row's radio when its title matches chosenMed. So tapping the already
        // chosen name unchecks it and returns an empty string.
        RadioButton rb = (RadioButton) view.findViewById(R.id.choose_rb);
        rb.setChecked(!rb.isChecked());// 设置选中后的效果
        if (rb.isChecked()) {
            TextView tv = (TextView) view.findViewById(R.id.title_tv_left);
            this.chosenMed = tv.getText().toString();
        } else {
            this.chosenMed = "";
        }
        adapter.notifyDataSetChanged();
        // The result is sent and the screen closed on every tap, so only one toggle ever takes
        // effect.
        setResult(2, new Intent().putExtra("choosedMed", this.chosenMed));//返回结果时把数据封装在Intent对象中
        finish();
    }

    @Override
    protected void onHeaderRefresh(final AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        // Refetches without the loading dialog, using the same keyword as the first load.
        fetchDrugNames(false);
    }

    /**
     * 药品名称列表适配器
     */
    public class PopDiaAdapter extends BaseAdapter {
        private List<PayItemDetail> dataList;
        boolean isCenter = false;

        public PopDiaAdapter(List<PayItemDetail> dataList) {
            super();
            this.dataList = dataList;
        }

        public List<PayItemDetail> getDataList() {
            return dataList;
        }

        public void setDataList(List<PayItemDetail> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Rows are inflated once and reused through the ViewHolder tag; title and radio are
            // made visible only at inflation.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_dialog_popup, null);

                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title_tv_left);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.chooseRadio = (RadioButton) view.findViewById(R.id.choose_rb);
                holder.chooseRadio.setVisibility(View.VISIBLE);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A row with no name hides its title and radio, and its check state is still compared
            // against the title's current text.
            if (!StringUtils.isEmpty(iopencloseOper.getItemText(position))) {
                holder.titleView.setText(iopencloseOper.getItemText(position));
            } else {
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.chooseRadio.setVisibility(View.INVISIBLE);
            }
            // Matching ignores case, so two names that differ only in case both show as checked.
            if (chosenMed.equalsIgnoreCase(holder.titleView.getText().toString())) {
                holder.chooseRadio.setChecked(true);
            } else {
                holder.chooseRadio.setChecked(false);
            }

            return view;
        }

        public final class ViewHolder {
            public TextView titleView;
            public RadioButton chooseRadio;
        }

        PopupDialog.PopupCallback iopencloseOper = new PopupDialog.PopupCallback() {
            @Override
            public String getItemText(final int pos) {
                // Returns "" for a null item or an empty name, which getView treats as a blank
                // row.
                return dataList.get(pos) == null
                        || StringUtils
                                .isEmpty(dataList.get(pos).getItemName()) ? ""
                        : dataList.get(pos).getItemName();
            }

            @Override
            public void onItemSelected(final Object item) {
            }

            @Override
            public void onItemDeselected(final Object item) {
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onHidden() {
            }
        };

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 99 is handled. Result 999 re-runs refreshState, which fetches again when
        // the list is empty; any other result for that request closes this screen too.
        switch (requestCode) {
        case 99:
            switch (resultCode) {
            case 999:
                refreshState();
                break;
            default:
                finish();
                break;
            }
            break;
        }
    }

}
