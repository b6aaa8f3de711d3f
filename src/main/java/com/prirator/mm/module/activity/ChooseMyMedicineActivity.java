/*
 * Lets the user tick drugs from their prescription drug list and returns the ticked set to the
 * caller. The caller uses `launch`, passing the current selection under `drugDataKey`. onCreate
 * reads that selection. Then, after the login check, it shows the list cached in memo slot 0 if
 * that is non-empty, or otherwise fetches it from the server. Either list is de-duplicated through
 * a HashSet and entries equal to a selected drug are ticked. Each row's checkbox writes straight
 * into its drug's checked flag. Save gathers the flagged drugs into `selectedDrugs` and returns
 * them under the same key with RESULT_OK.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ab.c.d;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.DrugNameInfoList;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@ContentView(R.layout.activity_my_medicine)
public class ChooseMyMedicineActivity extends BasicActivity {
    /**
     * Callers compare this against the request code in their onActivityResult to spot this
     * screen's result.
     */
    public static int requestCode = 1561;
    public static String drugDataKey = "INTENT_DRUG_DATA";

    public static void launch(BasicActivity activity, ArrayList<DrugNameInfoList.DrugNameInfo> drugNameInfoList) {
        Intent intent = new Intent(activity, ChooseMyMedicineActivity.class);

        // A null selection becomes an empty list, so the extra read in onCreate holds a list for
        // the matching loops to walk.
        if (drugNameInfoList == null) {
            drugNameInfoList = new ArrayList<DrugNameInfoList.DrugNameInfo>();
        }
        intent.putExtra(drugDataKey, drugNameInfoList);

        activity.startActivityForResult(intent, requestCode);
    }

    @ViewInject(R.id.lv_my_medi)
    private SwipeMenuListView drugListView;
    private MyAdapter adapter;
    private List<DrugNameInfoList.DrugNameInfo> drugList;
    /**
     * This empty list is replaced in onCreate by the selection passed through the intent.
     */
    private ArrayList<DrugNameInfoList.DrugNameInfo> selectedDrugs = new ArrayList<DrugNameInfoList.DrugNameInfo>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewUtils.inject(this);

        // Read before either load path runs, since both tick drugs by comparing against this list.
        selectedDrugs = (ArrayList<DrugNameInfoList.DrugNameInfo>) getIntent().getSerializableExtra(drugDataKey);

        initTitleBar();
        setupErrorTips();

        if (!scheduleService.startLoginIfNeeded(this)) {
            loadCachedDrugs();
        }
    }

    private void loadCachedDrugs() {
        DrugNameInfoList drugNameInfoList = (DrugNameInfoList) getDataFromMemo(DrugNameInfoList.class, 0);
        if (null != drugNameInfoList
                && null != drugNameInfoList.getBody()
                && drugNameInfoList.getBody().size() != 0) {
            // De-duplication relies on DrugNameInfo equality and loses order: a body of [A, B, A]
            // becomes two entries in HashSet order.
            drugList = new ArrayList<DrugNameInfoList.DrugNameInfo>(new HashSet<DrugNameInfoList.DrugNameInfo>(drugNameInfoList.getBody()));
            for (DrugNameInfoList.DrugNameInfo drug : drugList) {
                // Flags are set both ways here, so a checked state left on a cached object is
                // reset to match the passed-in selection.
                drug.setChecked(selectedDrugs.contains(drug));
            }
            updateAdapter();
        }
        // Drugs taken from the cache are de-duplicated and checked from selectedDrugs, as on the
        // network path.
        loadDrugsIfEmpty();
    }

    /**
     * Runs after the cache attempt and fetches only when no non-empty list came from the cache.
     */
    private void loadDrugsIfEmpty() {
        pullRefreshView.c();
        if (drugList != null && drugList.size() > 0) {
            pullRefreshView.b();
        } else {
            super.hideNoData();
            MmApplication.getInstance().showLoadingIfOnline(this);
            fetchDrugs();
        }
    }


    /**
     * Also called by header refresh, which always goes to the server even when a cached list
     * exists.
     */
    public void fetchDrugs() {

        ApiRequests apiRequests = new ApiRequests();
        eventBuilder2.send(apiRequests.getUserPrenoDrugInfo("", userSession.getCurrentUser().getIdNo(), "", userSession.getCurrentUser().getSessionId()), DrugNameInfoList.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object object, int resultFlag, String message) {
                if (resultFlag == 1) {
                    if (object != null) {
                        if (((DrugNameInfoList) object).getBody() != null) {
                            // When the body is null, `drugList` keeps its previous contents and
                            // the adapter is refreshed with those.
                            drugList = ((DrugNameInfoList) object).getBody();

                            // 去除重复元素
                            HashSet noDupList = new HashSet(drugList);
                            drugList = new ArrayList(noDupList);

                            // 勾选已经选择的数据
                            for (DrugNameInfoList.DrugNameInfo selectedDrug : selectedDrugs) {
                                // After de-duplication at most one entry equals a selected drug,
                                // so indexOf finds the only match or -1.
                                int index = drugList.indexOf(selectedDrug);
                                if (index >= 0) {
                                    drugList.get(index).setChecked(true);
                                }
                            }
                        }
                        // Stores the whole response in memo slot 0, which loadCachedDrugs reads
                        // the next time this screen opens.
                        ChooseMyMedicineActivity.this.setDataToMemo(DrugNameInfoList.class, 0, object);
                    }
                } else {
                    // A non-1 flag shows the server message and leaves the list as it was.
                    d.a(ChooseMyMedicineActivity.this, message);
                }
                updateAdapter();
                pullRefreshView.c();
            }

            @Override
            protected void onOtherFailure(HttpException error, String msg) {
                d.a(MmApplication.getInstance(), getString(R.string.net_error_msg));
                updateAdapter();
                pullRefreshView.c();
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleText.setText("我的用药");
        rightTitleText.setText("保存");
        // Unlike the report chooser, Save is visible at once; with no list it simply closes
        // without a result.
        rightTitleText.setVisibility(View.VISIBLE);
    }

    private void setupErrorTips() {
        super.setNoDataTips(ErrorTips.Type.MEDICINE_INFO_NULL);
        super.initPullRefresh((ViewGroup) drugListView);
    }

    @OnItemClick(R.id.lv_my_medi)
    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    private void updateAdapter() {
        if (drugList == null || drugList.size() == 0) {
            super.showNoData(noDataTips);
            // The description line under the no-data view is hidden on this screen.
            noDataDescp.setVisibility(View.GONE);
        } else {
            super.hideNoData();
        }

        if (adapter == null) {
            adapter = new MyAdapter(this, drugList);
            drugListView.setAdapter(adapter);
        } else {
            // Both load paths assign a new list object to `drugList`, so the adapter must be
            // handed it again or it would keep showing the old one.
            adapter.setDrugDataList(drugList);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.img_title_back, R.id.reg_title_right_tx})
    private void back(View view) {

        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.reg_title_right_tx:
                // With an empty or missing list, the screen finishes without setResult, so the
                // caller gets Android's default canceled result.
                if (null != drugList && drugList.size() != 0) {
                    // The result is rebuilt only from the current list: selection [A, X] with list
                    // [A, B] and B ticked returns [A, B], dropping X.
                    selectedDrugs.clear();

                    for (DrugNameInfoList.DrugNameInfo drug : drugList) {
                        if (drug.isChecked()) {
                            selectedDrugs.add(drug);
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra(drugDataKey, selectedDrugs);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initSystem() {
        super.initSystem();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        // Refetches from the server; the selection used for ticking is still the one passed in at
        // launch.
        fetchDrugs();
    }

    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private List<DrugNameInfoList.DrugNameInfo> drugDataList = new ArrayList<DrugNameInfoList.DrugNameInfo>();

        public MyAdapter(Context context, List<DrugNameInfoList.DrugNameInfo> drugList) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(this.mContext);
            // Holds the activity's list object itself, so flags the checkboxes set are the ones
            // Save reads.
            this.drugDataList = drugList;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list instead of failing.
            return drugDataList == null ? 0 : drugDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return drugDataList == null ? null : drugDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final DrugNameInfoList.DrugNameInfo drug = (DrugNameInfoList.DrugNameInfo) getItem(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_item_choose_my_medi_lv, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is removed before setting the state so that a recycled row's old
            // listener does not write this row's state into the previous row's drug.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            if (drug.isChecked()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            viewHolder.titleView.setText(drug.getDrugName());
            // A new listener bound to this position's drug each time keeps every toggle tied to
            // the drug now shown.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    drug.setChecked(isChecked);
                }
            });
            return convertView;
        }

        public void setDrugDataList(List<DrugNameInfoList.DrugNameInfo> drugDataList) {
            this.drugDataList = drugDataList;
        }

        private class ViewHolder {
            @ViewInject(R.id.my_medi_title)
            TextView titleView;

            @ViewInject(R.id.cb_selected)
            CheckBox checkBox;
        }
    }
}
