/*
 * Lets the user pick a hospital for a card type and returns the pick to the caller. start()
 * launches the screen for a result with the card type as an extra, and onCreate reads it and calls
 * loadHospitals. loadHospitals asks the server for hospital codes, resolves each code to a full
 * Hos through the HosRepository fetched in initEvent, skips entries with an empty hospital code,
 * dedups the list and hands it to showHospitals. Pull-to-refresh and the no-data view rerun the
 * same load. Tapping a row puts the chosen Hos in the result intent under "hos_info" and finishes.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.SelectHos;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 用卡的医院选择
 * 
 */
@ContentView(R.layout.activity_select_hos_for_card)
public class SelectHosForCardActivity extends BasicActivity implements OnItemClickListener {

    @ViewInject(R.id.hospital_select_lv)
    private ListView hospitalListView;
    private MySimpleAdapter<Hos> hospitalAdapter;
    private HosRepository hospitalService;
    private ArrayList<Hos> hospitals = new ArrayList<>();
    /**
     * Empty string is the default when the launching intent has no "cardType" extra, and it is
     * then sent unchanged in the request.
     */
    private String cardType = "";

    /**
     * 启动本页面
     * 
     * @param activity
     * @param cardType
     */
    public static void start(BasicActivity activity, String cardType) {
        Intent intent = new Intent(activity, SelectHosForCardActivity.class);
        intent.putExtra("cardType", cardType);
        // Request code 55 is what the caller receives in onActivityResult, together with the
        // "hos_info" extra that onItemClick sets.
        activity.startActivityForResult(intent, 55);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBarWithRight();
        initViews();
        super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
        // Pull refresh is bound to the list before the first load, so onHeaderRefresh can reload
        // it.
        super.initPullRefresh(hospitalListView);
        if (getIntent().hasExtra("cardType")) {
            cardType = getIntent().getStringExtra("cardType");
        }
        // cardType is read before this call because the request is built from it; the load also
        // relies on hospitalService, which initEvent fills.
        loadHospitals();
    }

    @OnClick(R.id.BACK_BUTTON)
    public void backClick(View view) {
        finish();
    }

    @Override
    protected void initTitleBarWithRight() {
        super.initTitleBarWithRight();
        // Removing the button and adding it again with no index moves it to the last child of the
        // title layout, so it is drawn after the other title views.
        descpButton = (ImageView) findViewById(R.id.title_descp_btn);
        ViewGroup parent = (ViewGroup) findViewById(R.id.act_hospsel_title);
        parent.removeView(descpButton);
        parent.addView(descpButton);
        rightTitleText.setVisibility(View.GONE);
    }

    private void initViews() {
        titleText.setText(R.string.app_title_hosselect);
        hospitalListView.setOnItemClickListener(this);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        hospitalService = (HosRepository) getEvent(HosRepository.class);
    }

    /**
     * The first call creates the adapter and attaches it. Later calls swap in the new list and
     * notify, so one adapter serves the list for its whole life. The six field keys map in order
     * onto the six view ids, so both arrays must keep the same length and order.
     */
    private void showHospitals(List<Hos> hospitals) {
        if (hospitalAdapter == null) {
            hospitalAdapter = new MySimpleAdapter<Hos>(this, hospitals,
                    R.layout.view_item_hosselect_lv_new, new String[] { "hospitalName", "isSupportReg",
                            "isSupportListPay", "isSupportQueue", "isSupportReport", "isSupportHospitalized" },
                    new int[] { R.id.hos_select_item_title, R.id.hos_select_item_reg_tv,
                            R.id.hos_select_item_pay, R.id.hos_select_item_queue, R.id.hos_select_item_report,
                            R.id.hos_select_item_hospitailzed }, R.id.hos_website_rl);
            hospitalListView.setAdapter(hospitalAdapter);
        } else {
            hospitalAdapter.setmObjs(hospitals);
            hospitalAdapter.notifyDataSetChanged();
        }
        // A null or empty list shows the no-data tips; anything else hides them.
        if (hospitals == null || hospitals.size() == 0) {
            super.showNoData(noDataTips);
        } else {
            super.hideNoData();
        }
    }

    @Override
    protected void onNoDataRefresh() {
        loadHospitals();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView pullRefreshView) {
        loadHospitals();
    }

    /**
     * 加载医院信息
     */
    private void loadHospitals() {
        MmApplication.getInstance().showLoadingIfOnline(SelectHosForCardActivity.this);
        ApiRequests apiRequests = new ApiRequests();
        eventBuilder2.send(apiRequests.getRegisterCardHosList(cardType), SelectHos.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object result, int resultCode, String msg) {
                // Only result code 1 builds the list; any other code just shows msg.
                if (resultCode == 1) {
                    List<SelectHos.HosTepm> whosList = ((SelectHos) result).getBody();
                    List<Hos> hosList = new ArrayList<Hos>();
                    // Example: the server returns codes A, B and C, and B resolves to a Hos whose
                    // hospital code is empty. hosList becomes [A, C] before dedupHosList runs.
                    for (SelectHos.HosTepm hos : whosList) {
                        Hos thisHos = hospitalService.findHos(hos.getHosCode());
                        if (TextUtils.isEmpty(thisHos.getHospitalCode())) {
                            continue;
                        }
                        hosList.add(thisHos);
                    }
                    List<Hos> uniqueHosList = hospitalService.dedupHosList(hosList);
                    // 显示医院
                    showHospitals(uniqueHosList);
                } else {
                    com.ab.c.d.a(SelectHosForCardActivity.this, "" + msg);
                }
                pullRefreshView.c();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg),
                        Toast.LENGTH_LONG);
                pullRefreshView.c();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes the adapter's current list, which showHospitals replaces on each
        // reload, so it matches the rows on screen.
        Hos hos = (Hos) hospitalAdapter.getmObjs().get(position);
        // The Hos is stored as a Parcelable; SequenceQueryActivity reads it back with
        // getParcelableExtra("hos_info").
        intent.putExtra("hos_info", (Parcelable) hos);
        SelectHosForCardActivity.this.setResult(RESULT_OK, intent);
        finish();
    }
}
