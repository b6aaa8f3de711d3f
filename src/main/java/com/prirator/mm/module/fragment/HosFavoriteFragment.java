/*
 * Lists the user's favourite hospitals with pull-to-refresh, a no-data footer that offers nearby
 * and search lookup, and removal of a row. Loading is lazy: the first time the page becomes
 * visible, setUserVisibleHint calls loadFromMemo. loadFromMemo uses the cached list if it is
 * non-empty, and otherwise checkListState starts a network request whose result is sorted through
 * mDbEvent, cached, and shown through refreshAdapter. The hospitals field is the shared state:
 * callbacks replace it, removal mutates it, and refreshAdapter hands it to the adapter and toggles
 * the no-data view. Coming back from any activity launched here runs checkListState again.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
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

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.hosdata.DataReceiver;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.HosWebsiteActivity;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.SearchActivity2;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院收藏的列表
 */
public class HosFavoriteFragment extends BasicFragment {

    private View rootView;
    /**
     * True until the page is first shown to the user; it is cleared before loadFromMemo so the
     * lazy load runs once per instance, and onCreateView reads it to refill a rebuilt list view.
     */
    private boolean needsLoad = true;
    @ViewInject(R.id.lv_hos_favorite)
    private ListView favoriteListView;// 医院收藏的listview

    private MySimpleAdapter<Hos> adapter;// 医院收藏适配器
    /**
     * Set in onCreate; until then setUserVisibleHint neither logs page events nor starts loading,
     * which covers visibility hints that arrive before the fragment is created.
     */
    protected boolean initialized = false;
    /**
     * Starts empty and is set to null after a failed request, which refreshAdapter and
     * checkListState both treat like an empty list.
     */
    private List<Hos> hospitals = new ArrayList<Hos>();// 医院集合
    private View noDataView;

    private LinearLayout noDataSubLayout;// 无数据的子布局
    private TextView noDataSubTitle;// 无数据的子布局标题
    private RelativeLayout findFirstLayout;// 第一个寻找
    private RelativeLayout findSecondLayout;// 第二个寻找
    private TextView findFirstText;
    private TextView findSecondText;

    public static HosFavoriteFragment newInstance() {
        return new HosFavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Retained, so hospitals survive configuration changes.
        setRetainInstance(true);
        initialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 使用xUtils技术
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hos_favorite, null);
            ViewUtils.inject(this, rootView);
            initViews(rootView);
            // A new list view needs its own adapter.
            adapter = null;
            // When the view is rebuilt after the first load, the held list is shown at once
            // instead of waiting for another visibility change.
            if (!needsLoad) {
                refreshAdapter();
            }
        }
        return rootView;
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // 当什么数据都没有的时候调用
        super.initErrorTip(ErrorTips.Type.FAVOURITE_INFO_NULL);
        errorTip.setErrorTipTitle("您还没有收藏过医院哦");
        // This footer view is handed to bindPullRefreshView together with the list; its child
        // views are wired up in initFooterChildView just before that.
        noDataView = LayoutInflater.from(getActivity()).inflate(R.layout.view_favorite_nodata, null);
        initFooterChildView(noDataView);
        super.bindPullRefreshView(favoriteListView, view, noDataView);
    }

    /**
     * 初始化没数据页面中的子节点视图
     */
    @Override
    protected void initFooterChildView(View parentView) {
        super.initFooterChildView(parentView);
        noDataSubLayout = (LinearLayout) parentView.findViewById(R.id.no_data_error_sub_ll);
        noDataSubTitle = (TextView) parentView.findViewById(R.id.no_data_error_sub_title);
        noDataSubTitle.setText("您可以通过以下方式查找医院");
        // 第一个寻找
        findFirstLayout = (RelativeLayout) parentView.findViewById(R.id.my_favourite_find_first_rl);
        findSecondLayout = (RelativeLayout) parentView.findViewById(R.id.my_favourite_find_second_rl);
        findFirstText = (TextView) parentView.findViewById(R.id.my_favourite_find_first_tx);
        findFirstText.setText("附近医院");
        findFirstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1 like every launch here; onActivityResult ignores both code
                // and result and re-checks the list, so an empty list is fetched again on return.
                Intent intent = new Intent(getActivity(), HospitalSelectorActivity.class);
                intent.putExtra("APP_TITLE", getString(R.string.app_title_map));
                intent.putExtra("nearbyHos", "nearbyHos");
                startActivityForResult(intent, 1);
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.icon_favourite_hospital);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the drawable's own
        // bounds, so they must be set or nothing is drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        findFirstText.setCompoundDrawables(drawable, null, null, null);

        findSecondText = (TextView) parentView.findViewById(R.id.my_favourite_find_second_tx);
        findSecondText.setText("搜索医院");
        findSecondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity2.class);
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * 错误提示信息
     * 
     * @param errorTip
     */
    @Override
    protected void showNoData(ErrorTips errorTip) {
        super.showNoData(errorTip);
        // Without a network the find-hospital options are hidden; with one they are shown and the
        // inherited noDataDescp is hidden instead.
        if (!StringUtils.isNetworkAvailable(getActivity())) {
            // 没有网络
            noDataSubLayout.setVisibility(View.GONE);
        } else {
            // 有网络
            noDataSubLayout.setVisibility(View.VISIBLE);
            noDataDescp.setVisibility(View.GONE);
        }
    }

    /**
     * 从内存中加载内容
     */
    private void loadFromMemo() {
        DataReceiver dataReceiver = (DataReceiver) getDataFromMemo(DataReceiver.class, 2);
        // A null receiver, a null body and an empty list all leave hospitals as it is and fall
        // through to checkListState, which fetches when the list is empty.
        if (dataReceiver != null && dataReceiver.getBody() != null && dataReceiver.getBody().size() != 0) {
            hospitals = dataReceiver.getBody();
            refreshAdapter();
        }

        checkListState();
    }

    // 刷新收藏医院列表的adapter
    private void refreshAdapter() {
        // Callbacks can arrive after the fragment has left its activity; the adapter needs the
        // activity as its context, so nothing happens then.
        if (getActivity() != null) {
            if (hospitals != null && hospitals.size() != 0) {
                hideNoData();
            } else {
                showNoData(errorTip);
            }
            // The adapter is created once a list view, around the current list. Because hospitals is later
            // reassigned rather than mutated, each new list is handed over through setmObjs.
            if (adapter == null) {
                // Field names bind to view ids by position, e.g. hospitalName goes to
                // hos_select_item_title and isSupportReg to hos_select_item_reg.
                adapter = new MySimpleAdapter<Hos>(getActivity(), hospitals, R.layout.view_item_hosfavourite_lv,

                new String[] {
                        "hospitalName",
                        "hospitalDesc",
                        "isSupportReg",
                        "isSupportQueue",
                        "isSupportReport",
                        "isSupportHospitalized"
                },

                new int[] {
                        R.id.hos_select_item_title,
                        R.id.hos_favourite_rl,
                        R.id.hos_select_item_reg,
                        R.id.hos_select_item_queue,
                        R.id.hos_select_item_report,
                        R.id.hos_select_item_hospitailzed
                });

                favoriteListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The handler reads the hospitals field at click time, so it follows later
                // reassignments of the list.
                adapter.setOnExtraClickListener(new MySimpleAdapter.OnExtraClickListener() {
                    @Override
                    public void onExtraClick(View v, int position) {
                        // Always sends source "1" and type "2"; the success message picks its
                        // wording by type, so this path reports a cancelled favourite.
                        setFavorite(position, "1", "2", hospitals.get(position).getHospitalCode());
                    }
                });
            } else {
                adapter.setmObjs(hospitals);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置收藏
     */
    private void setFavorite(final int position, String source, String type, String hospitalId) {
        // Sends the current user's id number and session id; the two empty strings are passed as
        // given.
        mHttpEvent.send(new ApiRequests().operateMyFavorite(hospitalId, "", "", mLoginEvent.getCurrentUser().getIdNo(),
                source, type, mLoginEvent.getCurrentUser().getSessionId()), NullResult.class,
                new LoginStatusCallback() {

                    @Override
                    protected void onOtherSuccess(Object result, int errorCode, String msg) {
                        if (errorCode == 1) {
                            // Removes the row by the position captured when it was clicked,
                            // updating the list locally without fetching it again.
                            hospitals.remove(position);
                            adapter.notifyDataSetChanged();
                            // The last removal empties the list, and the placeholder has to be
                            // shown here because refreshAdapter is not called on this path.
                            if (hospitals.size() == 0) {
                                // 显示无数据占位图
                                showNoData(errorTip);
                            }
                            if (type.equals("1")) {
                                com.ab.c.d.a(MmApplication.getInstance(), "添加收藏成功！");
                            } else {
                                com.ab.c.d.a(MmApplication.getInstance(), "取消收藏成功！");
                            }
                        } else {
                            com.ab.c.d.a(MmApplication.getInstance(), msg);
                        }
                    }

                    @Override
                    protected void onOtherFailure(HttpException e, String s) {
                        com.ab.c.d.a(MmApplication.getInstance(), MmApplication.getInstance().getString(R.string.net_error_msg));
                    }
                });
    }

    /**
     * A non-empty list only touches the pull view; an empty or null list hides the placeholder,
     * shows loading when online, and fetches.
     */
    private void checkListState() {
        mPullRefreshView.c();
        if (hospitals != null && hospitals.size() > 0) {
            mPullRefreshView.b();
        } else {
            super.hideNoData();
            MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
            requestFavorites();
        }
    }

    /**
     * 请求医院收藏列表
     */
    private void requestFavorites() {
        // The placeholder stays hidden while a request is outstanding; refreshAdapter shows it
        // again if the answer turns out empty.
        super.hideNoData();
        mHttpEvent.send(
                new ApiRequests().searchMyHosFavorite(mLoginEvent.getCurrentUser().getIdNo(), mLoginEvent.getCurrentUser().getSessionId()),
                DataReceiver.class, new LoginStatusCallback() {

                    @Override
                    protected void onOtherSuccess(Object result, int errorCode, String message) {
                        if (getActivity() != null) {
                            // Only code 1 with a body replaces the list; any other success code
                            // keeps the old list and still repaints.
                            if (errorCode == 1 && ((DataReceiver) result).getBody() != null) {
                                hospitals = queryHospitalsFromDb(JsonUtil.parseList((DataReceiver) result, Hos.class));
                                if (hospitals != null) {
                                    ((DataReceiver) result).setBody((ArrayList) hospitals);
                                }
                                setDataToMemo(DataReceiver.class, 2, result);
                            }
                            refreshAdapter();
                            mPullRefreshView.c();// 请求成功，不管有没有数据，都关闭请求
                        }
                    }

                    @Override
                    protected void onOtherFailure(HttpException e, String s) {
                        if (getActivity() != null) {
                            com.ab.c.d.a(MmApplication.getInstance(), getResources().getString(R.string.net_error_msg));
                            // Clearing the list makes refreshAdapter show the no-data view in
                            // place of stale rows.
                            hospitals = null;
                            refreshAdapter();
                            mPullRefreshView.c();
                        }
                    }
                });
    }

    /**
     * 从数据库查询医院列表
     */
    private List<Hos> queryHospitalsFromDb(List<Hos> arrayList) {
        return mDbEvent.sortHosList(arrayList);
    }

    @OnItemClick(R.id.lv_hos_favorite)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are looked up in the adapter's own list, the one it draws from, rather than in the
        // hospitals field.
        String hosCode = ((Hos) adapter.getmObjs().get(position)).getHospitalCode();
        String hosName = ((Hos) adapter.getmObjs().get(position)).getHospitalName();

        // to webview
        Intent intent = new Intent(getActivity(), HosWebsiteActivity.class);
        intent.putExtra("HOSPITAL_CODE", hosCode);
        intent.putExtra("HOSPITAL_NAME", hosName);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the base class already sees it during its own onResume.
        tabFragStatistics = true;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView cleared, the next onCreateView inflates and injects again and drops the
        // adapter for the new list view.
        rootView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (initialized) {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart(this.getClass().getSimpleName());
                if (needsLoad) {
                    needsLoad = false;
                    loadFromMemo();
                }
            } else {
                MobclickAgent.onPageEnd(this.getClass().getSimpleName());
            }
        }
    }

    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView view) {
        super.onBaseHeaderRefresh(view);
        // A header pull always fetches again, even while a list is shown.
        requestFavorites();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 刷新
        Log.d("aaa", "hos frag onActivityResult");
        checkListState();
    }

}
