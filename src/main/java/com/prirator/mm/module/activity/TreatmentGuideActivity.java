/*
 * Shows the signed-in user's reservations as a swipeable row of doctor cards, with a
 * TreatmentGuideFragment below that shows the details of the selected card. onCreate injects the
 * views, sets up pull-to-refresh, the no-data view and the pager, adds the fragment once, and then
 * loads reservations unless the login check redirects away. Reservations come from the in-memory
 * cache if it holds a non-empty list, and from a network request otherwise; both paths end in
 * refreshPager. refreshPager rebuilds one page per reservation and shows the first reservation in
 * the fragment. The overridden finish() opens MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP before
 * closing.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.c.d;
import com.ab.c.e;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.entity.receiver.ReservationReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.TreatmentGuideFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 用户功能导航界面-就诊指引页面
 */
@ContentView(R.layout.activity_treatment_guide)
public class TreatmentGuideActivity extends BasicActivity {
    /**
     * The four view fields are filled by ViewUtils.inject in onCreate, so they are null before
     * that call.
     */
    @ViewInject(R.id.treatment_guide_sc)
    private ScrollView scrollView;
    @ViewInject(R.id.treatment_guide_no_data)
    private View noDataView2;
    @ViewInject(R.id.treatment_guide_ll)
    private LinearLayout listLayout;
    @ViewInject(R.id.treatment_guide_doc_pv)
    private AbSlidingPlayView docPlayView;

    private TreatmentGuideFragment guideFragment;
    private BitmapUtils bitmapUtils;

    /**
     * Shared by loadReservations, the request callback, refreshPager and the page listener. It is
     * null until a cached or fetched list is assigned, and its order matches the order of the
     * pager's pages.
     */
    private List<Reservation> reservations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initViews();
        initCenterTitleBar();

        // Add the fragment unless the fragment manager holds one; adding it again would stack a
        // second copy in the container.
        guideFragment = (TreatmentGuideFragment) getSupportFragmentManager()
                .findFragmentById(R.id.treatment_guide_container);
        if (guideFragment == null) {
            guideFragment = TreatmentGuideFragment.newInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.treatment_guide_container, guideFragment)
                    .commit();
        }

        // Reservations are loaded only when this check returns false.
        if (!scheduleService.redirectToLoginIfNeeded(this)) {
            loadReservations();
        }

    }

    /* 初始化布局 */
    private void initViews() {
        // Used by createDocView to load each doctor photo, with the default circle drawable
        // supplied here.
        bitmapUtils = BitmapHelper.createBitmapCacheWithSize(this, R.drawable.bg_doctor_default_circle);
        super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
        super.initPullRefresh(scrollView);
        super.setNoDataView(noDataView2);
        hideNoData();
        // This must stay after hideNoData(), because the override of hideNoData makes listLayout
        // visible. The list stays hidden until data arrives.
        listLayout.setVisibility(View.GONE);
        setupPager();
    }

    /**
     * Makes the pager as tall as a freshly inflated view_doc_info_common layout, which is the same
     * layout createDocView uses for every page. The page listener reads the shared reservations
     * list, so it depends on refreshPager keeping the pages and the list in the same order.
     */
    private void setupPager() {
        docPlayView.setNavHorizontalGravity(Gravity.CENTER);
        docPlayView.setParentScrollView(scrollView);
        docPlayView.d();

        View docInfoView = LayoutInflater.from(this).inflate(R.layout.view_doc_info_common, null);

        e.a(docInfoView);
        int measuredHeight = docInfoView.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = docPlayView.getLayoutParams();

        layoutParams.height = measuredHeight;
        docPlayView.setLayoutParams(layoutParams);

        docPlayView.setOnPageChangeListener(new AbSlidingPlayView.a_2() {
            @Override
            public void a(int position) {
                // Position is an index into reservations, because refreshPager adds the pages in
                // list order; position 2 shows the third reservation.
                Reservation reservation = reservations.get(position);
                guideFragment.showReservation(reservation);
            }
        });
    }

    /**
     * The cache key (ReservationReceiver.class, 0) is the one requestReservations writes after a
     * successful response. A cached non-empty body is shown without a network call. A missing
     * receiver, a null body or an empty body falls through to a request instead.
     */
    private void loadReservations() {
        ReservationReceiver receiver = (ReservationReceiver) getDataFromMemo(ReservationReceiver.class, 0);

        if (receiver != null && receiver.getBody() != null && receiver.getBody().size() != 0) {
            reservations = receiver.getBody();

            refreshPager();
            // This branch calls b() on the refresh view, while both network callbacks call c().
            pullRefreshView.b();
        } else {
            MmApplication.getInstance().showLoadingIfOnline((Context) this);
            requestReservations();
        }
    }

    /**
     * Sends the request with the current user's ID number and session. When loginStat is 1, the
     * response is cached and replaces reservations. For any other value, loginMessage is passed to
     * d.a and the previous list is kept. refreshPager runs on success, on a login failure and on a
     * network failure, so the screen always redraws from whatever list is current.
     */
    private void requestReservations() {
        ApiRequests apiRequests = new ApiRequests();

        eventBuilder2.send(apiRequests.searchUserRegisterInfoByType("", userSession.getCurrentUser().getIdNo(), "",
                1, userSession.getCurrentUser().getSessionId(), ""), ReservationReceiver.class, new LoginStatusCallback() {

            @Override
            public void onOtherSuccess(Object responseObject, int loginStat, String loginMessage) {
                if (loginStat == 1) {
                    setDataToMemo(ReservationReceiver.class, 0, responseObject);
                    reservations = ((ReservationReceiver) responseObject).getBody();
                } else {
                    d.a(MmApplication.getInstance(), loginMessage);
                }
                // If loginStat is 1 but the body is null or empty, refreshPager shows the no-data
                // view.
                refreshPager();
                pullRefreshView.c();

            }

            @Override
            public void onOtherFailure(HttpException error, String msg) {
                refreshPager();
                pullRefreshView.c();
                d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }

    /**
     * For a null or empty list, it shows the no-data view and returns before touching the pager.
     * Otherwise it removes all pages and adds one card per reservation.
     */
    private void refreshPager() {
        if (reservations == null || reservations.size() == 0) {
            showNoData(noDataTips);
            return;
        } else {
            hideNoData();
        }

        docPlayView.removeAllViews();

        for (int i = 0; i < reservations.size(); i++) {
            View docInfoView = createDocView(reservations.get(i));
            docPlayView.addView(docInfoView);
        }

        // A single page gets no indicator images; two or more pages get blue dots for the focused
        // page and grey dots for the others.
        if (docPlayView.getCount() == 1) {
            docPlayView.setPageLineImage(null, null);
        } else {
            Bitmap focused = BitmapFactory.decodeResource(getResources(), R.drawable.icon_play_dot_blue);
            Bitmap unfocused = BitmapFactory.decodeResource(getResources(), R.drawable.icon_play_dot_grey);
            docPlayView.setPageLineImage(focused, unfocused);
        }

        // The fragment is reset to the first reservation after every rebuild.
        guideFragment.showReservation(reservations.get(0));
    }

    /**
     * Fills one card from a reservation. The follow icon is always hidden on this screen.
     */
    private View createDocView(Reservation reservation) {
        View docView = LayoutInflater.from(this).inflate(R.layout.view_doc_info_common, null);

        ImageView docPhoto = (ImageView) docView.findViewById(R.id.img_doctor_image);
        bitmapUtils.display(docPhoto, reservation.getImgUrl());

        ImageView isFallow = (ImageView) docView.findViewById(R.id.is_focused);
        isFallow.setVisibility(View.GONE);

        TextView docNameTv = (TextView) docView.findViewById(R.id.tv_doctor_name);
        // An empty expert name shows the general-clinic label instead.
        docNameTv.setText(StringUtils.isEmpty(reservation.getExpertName()) ? "普通门诊" : reservation.getExpertName());

        TextView depNameTv = (TextView) docView.findViewById(R.id.depname);
        depNameTv.setText(reservation.getDepartmentName());

        TextView hosNameTv = (TextView) docView.findViewById(R.id.hosname);
        hosNameTv.setText(reservation.getHospitalName());

        return docView;
    }

    /**
     * A pull-down always goes to the network and skips the cache; a successful response then
     * overwrites the cached entry.
     */
    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        requestReservations();
    }

    /**
     * For request code 99, a result of 999 reloads the reservations. Any other result closes the
     * screen, which goes through the overridden finish().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 99:
            if (resultCode == 999) {
                loadReservations();
            } else {
                finish();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Keeps listLayout hidden whenever the no-data view is shown.
     */
    @Override
    protected void showNoData(ErrorTips errorTips) {
        super.showNoData(errorTips);
        listLayout.setVisibility(View.GONE);
    }

    /**
     * Makes listLayout visible whenever the no-data view is hidden; initViews relies on this
     * order.
     */
    @Override
    protected void hideNoData() {
        super.hideNoData();
        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the left title text and labels the right one "back to home". The right text gets
     * wrap-content width, full height and 10dp of horizontal padding.
     */
    @Override
    protected void initCenterTitleBar() {
        super.initCenterTitleBar();
        titleText.setText("就诊指引");
        leftTitleText.setVisibility(View.INVISIBLE);
        rightTitleText.setText("回到首页");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rightTitleText.setLayoutParams(params);
        rightTitleText.setPadding(StringUtils.dip2px(this, 10.0F), 0, StringUtils.dip2px(this, 10.0F), 0);
    }

    // 返回、回到首页。  回到首页即finish功能。
    @OnClick(R.id.common_title_right)
    private void back(View view) {
        finish();
    }

    // 关闭时回到首页
    @Override
    public void finish() {
        // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing MainTabActivity in the
        // task are cleared, so every call to finish() here lands on the main tab.
        Intent intent = new Intent();
        intent.setClass(this, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.finish();
    }
}
