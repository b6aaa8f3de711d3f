/*
 * Lists the doctors the user has saved as favourites, and each row has buttons to view the
 * doctor's schedule or remove the favourite. Every onCreateView draws the list from cache slot 1
 * when it holds items and then calls refreshState, which sends a request only when favorites is
 * empty; a header pull always sends one. A successful fetch replaces favorites, writes the
 * response to the cache and goes through showFavorites, which toggles the no-data guide and either
 * creates the adapter or hands it the new list. The guide's two entries open the guided symptom
 * search and the doctor search, and any return from a started activity runs refreshState again.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DocScheduleDialog;
import com.prirator.mm.common.view.dialog.DoctorDetailDialog;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.MyFavorite;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.depschedule.DepsScheduleInfo;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.receiver.MyFavoriteReceiver;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.SearchActivity2;
import com.prirator.mm.module.activity.SmartGuideActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：医生收藏
 */
public class DocFavoriteFragment extends BasicFragment {
    @ViewInject(R.id.lv_doc_favorite)
    private ListView listView;

    private View rootView;
    private MySimpleAdapter<MyFavorite> adapter;
    /**
     * Replaced by a new dialog each time a schedule loads with at least one expert.
     */
    private DocScheduleDialog scheduleDialog;
    /**
     * Guide shown in place of the list when there are no favourites; it is handed to
     * bindPullRefreshView together with the list.
     */
    private View noDataView;
    private LinearLayout noDataSubLayout;
    private TextView noDataSubTitle;

    private RelativeLayout firstFindLayout;
    private RelativeLayout secondFindLayout;
    private TextView firstFindText;
    private TextView secondFindText;

    /**
     * Set in onCreate; setUserVisibleHint reports visibility to the analytics agent only once it
     * is true.
     */
    protected boolean created = false;

    /**
     * Cache loads and fetches replace this reference rather than copying into it, and a failed
     * fetch sets it to null; showFavorites therefore hands the current list to the adapter again.
     */
    private ArrayList<MyFavorite> favorites = new ArrayList<MyFavorite>();;

    public static DocFavoriteFragment newInstance() {
        return new DocFavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation, injection and initViews run once; the cached view is reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_doc_favorite, null);
            ViewUtils.inject(this, rootView);
            initViews(rootView);
        }

        ViewGroup vgParent = (ViewGroup) rootView.getParent();
        if (vgParent != null) {
            vgParent.removeView(rootView);
        }
        // Unlike initViews, this runs on every view creation, so coming back to the view redraws
        // from the cache and may fetch again.
        loadLocalFavorites();
        return rootView;
    }

    /**
     * The guide's children are set up before bindPullRefreshView receives the guide, and errorTip
     * is ready before any showNoData call.
     */
    private void initViews(View view) {
        // 暂无数据
        super.initErrorTip(ErrorTips.Type.FAVOURITE_INFO_NULL);
        errorTip.setErrorTipTitle("您还没有收藏过医生哦");

        // 向导页
        noDataView = LayoutInflater.from(getActivity()).inflate(R.layout.view_favorite_nodata, null);
        initFooterChildView(noDataView);

        super.bindPullRefreshView(listView, view, noDataView);
    }

    /**
     * Both guide entries start their activity with request code 1; onActivityResult ignores the
     * code and refreshes in every case.
     */
    @Override
    protected void initFooterChildView(View view) {
        super.initFooterChildView(view);
        noDataSubLayout = (LinearLayout) view
                .findViewById(R.id.no_data_error_sub_ll);
        noDataSubTitle = (TextView) view
                .findViewById(R.id.no_data_error_sub_title);
        noDataSubTitle.setText("您可以通过以下方式查找医生");

        firstFindLayout = (RelativeLayout) view
                .findViewById(R.id.my_favourite_find_first_rl);
        secondFindLayout = (RelativeLayout) view
                .findViewById(R.id.my_favourite_find_second_rl);
        firstFindText = (TextView) view
                .findViewById(R.id.my_favourite_find_first_tx);
        firstFindText.setText("按疾病找");
        firstFindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SmartGuideActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // 动态设置drawableLeft
        Drawable drawableLeft = getResources().getDrawable(
                R.drawable.icon_favourite_symtoms);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so the
        // bounds are set to its minimum size first.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        firstFindText.setCompoundDrawables(drawableLeft, null, null, null);

        secondFindText = (TextView) view
                .findViewById(R.id.my_favourite_find_second_tx);
        secondFindText.setText("搜索医生");
        secondFindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity2.class);
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * Offline, the sub-layout with the two search entries is hidden. Online, it is shown and the
     * base class's noDataDescp is hidden instead.
     */
    @Override
    protected void showNoData(ErrorTips errortips) {
        super.showNoData(errortips);

        if (!StringUtils.isNetworkAvailable(getActivity())) {
            noDataSubLayout.setVisibility(View.GONE);
        } else {
            noDataSubLayout.setVisibility(View.VISIBLE);
            noDataDescp.setVisibility(View.GONE);
        }
    }

    /**
     * 获取本地保存的收藏数据
     */
    private void loadLocalFavorites() {
        // A missing or empty cache leaves favorites as it was; refreshState then decides whether
        // to fetch.
        MyFavoriteReceiver caches = (MyFavoriteReceiver) getDataFromMemo(MyFavoriteReceiver.class,
                1);
        if (caches == null || caches.getBody() == null
                || caches.getBody().size() == 0) {

        } else {
            favorites = caches.getBody();
            showFavorites();
        }
        refreshState();
    }

    private void showFavorites() {
        // Returns once detached, because the adapter, the dialogs and the no-data views all need
        // the activity.
        if (getActivity() == null) {
            return;
        }
        if (favorites == null || favorites.size() == 0) {
            showNoData(errorTip);
        } else {
            hideNoData();
        }
        // favorites may now be a different list object, so the adapter gets the current reference
        // before it is notified.
        if (adapter != null) {
            adapter.setmObjs(favorites);
            adapter.notifyDataSetChanged();
        } else {
            // The five field names map in order to the five view ids, for example imgUrl to the
            // doctor image and expertName to the name. The last two ids are the same ones the
            // extra-click listener switches on below.
            adapter = new MySimpleAdapter<MyFavorite>(
                    getActivity(),
                    favorites,
                    R.layout.view_item_myfavorite_lv,
                    new String[] { "imgUrl", "expertName", "expertTitle",
                            "departmentName", "hospitalName" },
                    new int[] { R.id.img_doctor_image, R.id.tv_doctor_name,
                            R.id.tv_doc_header, R.id.depname, R.id.hosname },
                    R.id.is_focused, R.id.rl_reg_or_reservation);
            adapter.getBitmapUtils().b(
                    R.drawable.bg_doctor_default);
            adapter.getBitmapUtils().a(
                    R.drawable.bg_doctor_default);
            listView.setAdapter(adapter);

            // Registered once, together with the adapter. It reads favorites at click time, so it
            // sees any list that replaced the old one.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // An Expert is built from the favourite's fields only to feed the detail
                    // dialog.
                    Expert expert=new Expert();
                    MyFavorite favorite=favorites.get(position);
                    expert.setExpertName(favorite.getExpertName());
                    expert.setExpertTitle(favorite.getExpertTitle());
                    expert.setExpertSpeciality(favorite.getExpertSpeciality());
                    expert.setExpertDesc(favorite.getExpertDesc());
                    new DoctorDetailDialog(getActivity(), expert, favorite.getDepartmentName()).show();
                    MobclickAgent.a(getActivity(), "minefavor_docdetail_um_eid");
                }
            });
            
            adapter.setOnExtraClickListener(new MySimpleAdapter.OnExtraClickListener() {

                @Override
                public void onExtraClick(View v, int position) {
                    switch (v.getId()) {
                        case R.id.rl_reg_or_reservation:
                            MobclickAgent.a(getActivity(), "minefavor_gotominedig_um_eid");
                            MyFavorite favorite = favorites.get(position);
                            showExpertSchedule(favorite);

                            break;
                        case R.id.is_focused:
                            MobclickAgent.a(getActivity(), "minefavor_cancel_um_eid");
                            // "0" and "2" are passed as unFavoriteFlag and operationType; with
                            // operationType "2", cancelFavorite shows the cancel message on
                            // success.
                            cancelFavorite(position,
                                    favorites.get(position).getDepartmentId(),
                                    favorites.get(position).getExpertId(),"0",
                                    "2",favorites.get(position).getHospitalCode());
                            break;
                    }
                }

            });
        }
    }

    /**
     * With a non-empty list no request is sent. With an empty or null list, the no-data view is
     * hidden while the loading indicator shows and requestFavorites runs.
     */
    private void refreshState() {
        mPullRefreshView.c();
        if (favorites != null && favorites.size() > 0) {
            mPullRefreshView.b();
        } else {
            super.hideNoData();
            MmApplication.getInstance().showLoadingIfOnline(
                    getActivity());
            requestFavorites();
        }
    }

    /**
     * 联网获取收藏医生列表
     */
    private void requestFavorites() {
        // All arguments other than the user's id number and session id are fixed, so every call
        // sends the same query. On code 1 with a non-null body, the response is cached in slot 1
        // and its body becomes favorites. Any other code, or a null body, keeps the current list,
        // and showFavorites redraws it either way.
        mHttpEvent.send(
                new ApiRequests().searchMyFavorite("",
                        mLoginEvent.getCurrentUser().getIdNo(), mLoginEvent.getCurrentUser()
                                .getSessionId(), "0", "10", ""),
                MyFavoriteReceiver.class, new LoginStatusCallback() {
                    @Override
                    protected void onOtherSuccess(Object obj, int code, String msg) {
                        // The reply can arrive after the fragment is detached, and showFavorites
                        // needs the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        if (code == 1) {
                            if (((MyFavoriteReceiver) obj).getBody() != null) {
                                setDataToMemo(
                                        MyFavoriteReceiver.class, 1, obj);
                                favorites = (ArrayList<MyFavorite>) ((MyFavoriteReceiver) obj)
                                        .getBody();
                            }
                        }
                        showFavorites();
                        mPullRefreshView.c();
                    }

                    @Override
                    protected void onOtherFailure(HttpException httpException, String msg) {
                        if (getActivity() == null) {
                            return;
                        }
                        AbToastUtil.showToast(MmApplication.getInstance(),
                                getResources().getString(R.string.net_error_msg));
                        // Clearing the list makes showFavorites show the no-data view, and the
                        // next refreshState will send the request again.
                        favorites = null;
                        showFavorites();
                        mPullRefreshView.c();
                    }
                });
    }

    /**
     * On success the item is removed by index, so position must still point at the same doctor
     * when the reply arrives. adapter is not null here, because this method is only called from
     * its extra-click listener. An emptied list switches to the no-data view, and the toast
     * depends on operationType: "1" gives the added message and any other value the cancelled
     * message.
     */
    private void cancelFavorite(final int position, String departmentId,
            String expertId, String unFavoriteFlag, final String operationType,String hospitalCode) {

        mHttpEvent.send(
                new ApiRequests().operateMyFavorite(hospitalCode,
                        departmentId, expertId, mLoginEvent.getCurrentUser()
                                .getIdNo(), unFavoriteFlag, operationType,
                        mLoginEvent.getCurrentUser().getSessionId()), NullResult.class,
                new LoginStatusCallback() {
                    @Override
                    protected void onOtherSuccess(Object obj, int code, String msg) {
                        if (code == 1) {
                            favorites.remove(position);
                            adapter.notifyDataSetChanged();
                            if (favorites.size() == 0) {
                                showNoData(errorTip);
                            }
                            if (operationType.equals("1")) {
                                AbToastUtil.showToast(
                                        MmApplication.getInstance(), "添加收藏成功！");
                            } else {
                                AbToastUtil.showToast(
                                        MmApplication.getInstance(), "取消收藏成功！");
                            }
                        } else {
                            AbToastUtil.showToast(MmApplication.getInstance(),
                                    msg);
                        }
                    }

                    @Override
                    protected void onOtherFailure(HttpException httpException, String msg) {
                        AbToastUtil.showToast(MmApplication.getInstance(),
                                MmApplication.getInstance().getString(R.string.net_error_msg));
                    }
                });
    }

    /**
     * Fetches the schedule for this favourite's hospital, department and expert. When at least one
     * expert comes back, the first expert's schedules fill a new DocScheduleDialog; an empty or
     * null list builds a message dialog saying the doctor has no schedule yet; a code other than 1
     * shows the server message.
     */
    private void showExpertSchedule(final MyFavorite favorite) {
        // 显示dialog
        MmApplication.getInstance().showLoadingIfOnline(
                getActivity());
        mHttpEvent.send(new ApiRequests().searchSchedule(
                favorite.getHospitalCode(), favorite.getDepartmentId(),
                favorite.getExpertId(), "123", mLoginEvent.getCurrentUser()
                        .getSessionId(), mLoginEvent.getCurrentUser().getIdNo()),
                DepsScheduleInfo.class, new LoginStatusCallback() {

                    @Override
                    public void onOtherSuccess(Object result, int resultCode,
                            String message) {
                        if (resultCode == 1) {
                            List<Expert> expertList = ((DepsScheduleInfo) result)
                                    .getExpertBody();
                            if (expertList != null && expertList.size() > 0) {
                                scheduleDialog = new DocScheduleDialog(
                                        getActivity(), mLogicEvent,
                                        favorite.getHospitalCode(),
                                        favorite.getHospitalName(),
                                        favorite.getDepartmentName());
                                scheduleDialog.updateSchedules(
                                        expertList.get(0), "");
                                scheduleDialog.show();

                            } else {
                                new SimpleMessageDialog(getActivity(), true,
                                        "该医生暂无排班");
                            }
                        } else {
                            AbToastUtil.showToast(MmApplication.getInstance(),
                                    message);
                        }
                    }
                    
                    @Override
                    public void onFailure(HttpException e, String s) {
                        AbToastUtil.showToast(MmApplication.getInstance(),MmApplication.getInstance().getString(R.string.net_error_msg));
                    }
                });

    }
    
    @Override
    public void onResume() {
        // The flag is set before super.onResume runs, so it is already true during that call.
        tabFragStatistics = true;
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created) {
            if (isVisibleToUser) {
                MobclickAgent.a(getClass().getSimpleName());
            } else {
                MobclickAgent.b(getClass().getSimpleName());
            }
        }
    }

    /**
     * A header pull always fetches, while refreshState fetches only when the list is empty.
     */
    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
        super.onBaseHeaderRefresh(pullToRefreshView);
        requestFavorites();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored: every return from a started activity goes through
        // refreshState.
        Log.d("aaa", "doc frag onActivityResult");
        refreshState();
    }
}
