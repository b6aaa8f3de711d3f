/*
 * Shows a step-count ranking list for the ranking type held in userTag, taken from the fragment's
 * tag before onCreate. Data comes first from the base class's memory cache, keyed by
 * userTag.hashCode(), and otherwise from queryStepRankList. Loading starts only when the fragment
 * is visible and its view exists, and only once per attachment, as needLoad records. refreshView
 * then binds the list to the adapter and fills the tips bar with the signed-in user's own row. A
 * pull-down header refresh always goes to the network and skips the cache.
 */
package com.prirator.mm.module.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.TypeReference;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.TopRangeAdapter;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.hosdata.DataReceiver;
import com.prirator.mm.entity.pedometer.PedometerTopRange;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyHealthTopRangeFragment extends BasicFragment {

    @ViewInject(R.id.top_range_lv)
    private ListView listView;
    @ViewInject(R.id.fragment_top_range_tips_rl)
    private RelativeLayout tipsLayout;
    @ViewInject(R.id.fragment_top_range_tips_info)
    private TextView tipsInfo;
    @ViewInject(R.id.fragment_top_range_tips_num)
    private TextView tipsNum;

    private TopRangeAdapter adapter;

    /**
     * Last ranking shown: set from the cache or the network, read by refreshView and updateTips,
     * and kept across configuration changes because the instance is retained.
     */
    private List<PedometerTopRange> rangeList;

    // onCreate 是否已执行
    protected boolean created = false;

    /**
     * Guards loadData so it runs once per attachment; setUserVisibleHint clears it and onDetach
     * sets it back, so the next activity loads again.
     */
    private boolean needLoad = true;
    /**
     * Ranking key passed to the request and hashed for the cache slot; replaced by getTag() in
     * setUserVisibleHint while onCreate has not yet run.
     */
    private String userTag = "0";

    private View contentView;

    public static MyHealthTopRangeFragment newInstance() {
        return new MyHealthTopRangeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps rangeList and userTag across configuration changes. The
        // layout is inflated and injected again for each new activity.
        setRetainInstance(true);
        created = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the view and adapter makes onCreateView inflate and inject again for the next
        // activity, so no view from the old activity is reused.
        contentView = null;
        adapter = null;
        needLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is reused while it exists, so injection and pull-refresh binding
        // happen once per attachment.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_my_health_top_range, null);
            ViewUtils.inject(this, contentView);
            super.initErrorTip(ErrorTips.Type.DEFAULT_NO_DATA);
            super.bindPullRefreshView(listView, contentView);
        }
        // A View can have only one parent, so a reused contentView must leave its old container
        // before it is returned and added again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        // Visibility may have been reported before contentView existed, when loading was skipped;
        // calling it again with the current value starts the first load now that the view exists.
        setUserVisibleHint(getUserVisibleHint());
        return contentView;
    }

    private void loadData() {
        // The cache slot is the hash of userTag, the same key fetchData writes with, so each
        // ranking tab keeps its own cached result.
        DataReceiver result = (DataReceiver) getDataFromMemo(DataReceiver.class,
                new TypeReference<DataReceiver<PedometerTopRange>>() {}, userTag.hashCode());
        // 判断内存中数据是否存在
        if (result != null)
            rangeList = (List<PedometerTopRange>) result.getBody();
        // A missing or empty list counts as no cache and goes to the network; otherwise the cached
        // list is shown at once with no request.
        if (rangeList == null || rangeList.size() == 0) {
            MmApplication.getInstance().showLoadingIfOnline(getActivity());
            fetchData();
        } else {
            refreshView();
            mPullRefreshView.b();
        }
    }

    private void fetchData() {
        ApiRequests ar = new ApiRequests();
        // fetchData is reached from loadData and from the pull-down refresh, and each call sends a
        // new request for the same userTag.
        mHttpEvent.send(ar.queryStepRankList(userTag, "", "100"),
                DataReceiver.class,
                new LoginStatusCallback() {
                    @Override
                    protected void onOtherSuccess(Object obj, int code, String errorMsg) {
                        int errcode = code;
                        String msg = errorMsg;
                        // Only code 1 counts as success; then the raw result is cached and parsed
                        // into rangeList. A null body leaves the previous list in place.
                        if (errcode == 1) {
                            if (obj != null) {
                                setDataToMemo(DataReceiver.class, userTag.hashCode(), obj);
                                rangeList =
                                        JsonUtil.parseList((DataReceiver) obj, PedometerTopRange.class);
                            }

                        } else {
                            com.ab.c.d.a(MmApplication.getInstance(), msg);
                        }
                        // The view is redrawn on every outcome, so a failed request still leaves
                        // the last list or the no-data tip on screen.
                        refreshView();
                        mPullRefreshView.c();
                    }

                    @Override
                    protected void onOtherFailure(HttpException exception,
                            String errStr) {
                        com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
                        refreshView();
                        mPullRefreshView.c();

                    }
                });
    }

    @Override
    public void onResume() {
        tabFragStatistics = true;
        super.onResume();
    }

    /**
     * 某个Fragment从Activity中将要onPause()中和将要onResume()之前回调的 1.切换tab标签的时候
     * 2.切换ViewPage的当前页面的时候。 */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreate only the tag is captured; page statistics and loading wait until the
        // fragment is created.
        if (!created) {
            userTag = getTag();
        } else {
            if (isVisibleToUser && contentView != null) {
                // Visible with a view and not yet loaded: loadData runs once. Later visibility
                // changes only record page start and end.
                if (needLoad) {
                    needLoad = false;// 只触发一次
                    loadData();
                }

                //统计
                MobclickAgent.onPageStart(this.getClass().getSimpleName());
            } else {
                //结束页面统计
                MobclickAgent.onPageEnd(this.getClass().getSimpleName());
            }
        }
    }

    private void refreshView() {
        // Callbacks may arrive after the fragment has left its activity, and the adapter needs
        // that activity, so refreshing stops here.
        if (getActivity() == null) {
            return;
        }
        // An empty or null list shows the no-data tip and hides the tips bar; any entries hide the
        // tip and fill the bar.
        if (rangeList == null || rangeList.size() == 0) {
            super.showNoData(errorTip);
            updateTips(View.GONE);
        } else {
            super.hideNoData();
            updateTips(View.VISIBLE);
        }
        // The adapter is built once with the signed-in user's ID number; later refreshes only swap
        // in the new list.
        if (adapter == null) {
            adapter = new TopRangeAdapter(getActivity(), rangeList,mLoginEvent.getCurrentUser().getIdNo());
            listView.setAdapter(adapter);
        } else {
            adapter.setTopRangeList(rangeList);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * flag is a View visibility constant; for VISIBLE, refreshView has already checked that
     * rangeList is not empty.
     */
    private void updateTips(int flag) {
        tipsLayout.setVisibility(flag);
        if (flag != View.GONE) {
            PedometerTopRange currentUser = null;
            // Finds the first entry whose trimmed ID number equals the signed-in user's; for
            // example, an entry with trailing spaces still matches, and the loop stops at the
            // first hit.
            for(int i=0;i<rangeList.size();i++){
                PedometerTopRange range = rangeList.get(i);
                String idNo = range.getIdNo().trim();
                if(mLoginEvent.getCurrentUser().getIdNo().equals(idNo)){
                    currentUser = rangeList.get(i);
                    break;
                }

            }
            if (currentUser != null) {
                tipsInfo.setVisibility(View.VISIBLE);
                tipsInfo.setText("您" + currentUser.showTipsTx(userTag) + "的步行" + currentUser.getTotalSteps() + "     行程"
                        + currentUser.getTotalDistance() + "公里");
                tipsNum.setText(currentUser.showTipsTx(userTag) + "排名 " + currentUser.getOrderNo());
            } else {
                tipsInfo.setVisibility(View.GONE);
                // With no matching row, a blank PedometerTopRange is built only to get the label
                // from showTipsTx(userTag) for the no-record text.
                PedometerTopRange firstUser = new PedometerTopRange();
                tipsNum.setText(firstUser.showTipsTx(userTag) + "暂无记录");
            }
        }
    }

    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView view) {
        super.onBaseHeaderRefresh(view);
        // Pull-down refresh goes straight to the network and does not read the memory cache.
        fetchData();
    }
}
