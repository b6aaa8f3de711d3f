/*
 * Serves as a fragment base that wires event interfaces, page analytics, a JSON-backed memory
 * cache, a pull-to-refresh header and a shared no-data/error footer. initEvent resolves each event
 * interface once through getEventByInterfaceClass, and subclasses then use those fields. The cache
 * helpers serialize with fastjson into DataCache under a class plus an integer key, and parse it
 * back into an object, or null on failure. onCreateView must run before showOnlyNetError or
 * showNoData, because it creates netErrorTip. initFooterChildView must run before any show or hide
 * method, because those methods write to the footer views it looks up; it runs directly or through
 * the two-argument bindPullRefreshView.
 */
package com.prirator.mm.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbListViewHeader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.prirator.medical.R;
import com.prirator.mm.common.util.DataCache;
import com.prirator.mm.common.util.ErrorTipsNj;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.event.base.BaseEventBuilder;
import com.prirator.mm.eventdispatch.SpecificEventBuilder;
import com.prirator.mm.eventdispatch.api.EventCallback;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.umeng.analytics.MobclickAgent;

import pl.droidsonroids.gif.GifImageView;

public class BasicFragment<T> extends BasedFragment {
    public static final int PREMISSION_TAKE_PHOTO = 0x79;
    public static final int PREMISSION_DIR_PHOTO = 0x7A;

    /**
     * Looked up by id in initPullHeaderView, so it stays null until one of the bindPullRefreshView
     * overloads has run.
     */
    protected AbPullToRefreshView mPullRefreshView;
    // 与Http相关的事件
    protected RequestSender mHttpEvent;
    // 与Util相关的事件
    protected HosRepository mDbEvent;
    // 与登陆相关的事件
    protected UserSession mLoginEvent;
    // 与逻辑相关的事件
    protected ScheduleService mLogicEvent;
    // 与intent事件相关
    protected PayNavigator mIntentEvent;
    // 设置在相应时间后发送一个延迟消息事件
    protected EventCallback mTimerPostPeriodEvent;
    /**
     * The footer widgets below are assigned only by initFooterChildView; showOnlyNetError,
     * showNoData and hideNoData assume they are set.
     */
    protected TextView noDataDescp;
    protected ImageView noDataImg;
    protected View noDataView;
    protected TextView noDataRefreshBtn;
    protected TextView noDataTitle;
    /**
     * Replaced on every onCreateView; used by showOnlyNetError and by showNoData whenever the
     * device is offline.
     */
    protected ErrorTips netErrorTip;
    /**
     * Set by initErrorTip, and null when that method got a null type; showNoData takes its tip as
     * a parameter, which shadows this field inside that method.
     */
    protected ErrorTips errorTip;
    /**
     * When true, onResume and onPause skip the MobclickAgent page start and end calls entirely.
     */
    protected boolean tabFragStatistics = false;//需要进行自行统计的标签碎片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Created before delegating to the base onCreateView, so it already exists for anything
        // that runs while the view is built.
        netErrorTip = new ErrorTipsNj(ErrorTips.Type.NET_ERROR);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void initErrorTip(ErrorTips.Type et) {
        if (et == null) {
            errorTip = null;
            Log.i("aaa",
                    "init errorTip = null, need hide noDataView");
        } else {
            // A non-null type is wrapped in a fresh ErrorTipsNj each call.
            errorTip = new ErrorTipsNj(et);
        }
    }

    /**
     * 将数据保存到内存(框架)
     */
    protected <T> void setDataToMemo(Class<T> classOfT, int key, T fromDB) {
        // Starts as an empty string so that a serialization failure still stores an empty string
        // under the key rather than skipping the put.
        String json = "";
        try {
            json = JSON.toJSON(fromDB).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("memory cache", "setDataToMemo:" + json);
        DataCache.getInstance().put(classOfT, key, json);
    }

    /**
     * 从内存获取数据(框架)
     */
    protected T getDataFromMemo(Class<T> classOfT, int key) {
        // Reads the string stored by setDataToMemo for the same class and key and parses it as
        // classOfT; any exception from parsing leaves the result null.
        String json = DataCache.getInstance().get(classOfT, key);
        Log.d("memory cache", "getDataFromMemo:" + json);
        T resData = null;
        try {
            resData = JSON.parseObject(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resData;
    }

    /**
     * 从内存获取数据(框架)，使用{@link TypeReference}标记类型
     */
    protected T getDataFromMemo(Class clazz, TypeReference<T> reference, int key) {
        // The cache slot is chosen by clazz while the result type comes from reference, which lets
        // generic types such as lists be parsed from the same stored JSON.
        String json = DataCache.getInstance().get(clazz, key);
        Log.d("memory cache", "getDataFromMemo:" + json);
        T resData = null;
        try {
            resData = JSON.parseObject(json, reference);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resData;
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // Reports the simple class name of this fragment. onPause uses the same name, so start
        // and end are always paired.
        if (!tabFragStatistics) {
            Log.i("aaa",
                    "onResume:"
                            + getClass().getSimpleName());
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!tabFragStatistics) {
            Log.i("aaa",
                    "onPause:"
                            + getClass().getSimpleName());
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    protected void initEvent() {
        // Each field is fetched by interface class and cast, so the builder must return an object
        // of that interface for every one of these six lookups.
        mHttpEvent = (RequestSender) getEventByInterfaceClass(RequestSender.class);
        mDbEvent = (HosRepository) getEventByInterfaceClass(HosRepository.class);
        mLoginEvent = (UserSession) getEventByInterfaceClass(UserSession.class);
        mLogicEvent = (ScheduleService) getEventByInterfaceClass(ScheduleService.class);
        mIntentEvent = (PayNavigator) getEventByInterfaceClass(PayNavigator.class);
        mTimerPostPeriodEvent = (EventCallback) getEventByInterfaceClass(EventCallback.class);
    }

    @Override
    protected BaseEventBuilder createEventBuilder(Context context) {
        // Supplies the builder through SpecificEventBuilder.getInstance rather than constructing a
        // new one.
        return SpecificEventBuilder.getInstance(context);
    }

    @Override
    protected void initSystem() {
        // nothing to do
    }

    /**
     * Requires rootView to contain an AbPullToRefreshView with id mPullRefreshView. Builds a GIF
     * image view, hands it to the pull view, swaps its drawable from the header listener, forwards
     * header refreshes to onBaseHeaderRefresh and disables load-more.
     */
    private void initPullHeaderView(View rootView) {
        mPullRefreshView = (AbPullToRefreshView) rootView
                .findViewById(R.id.mPullRefreshView);
        final GifImageView gifImageView = new GifImageView(getActivity());
        // 设置进度条的样式
        gifImageView.setImageResource(R.drawable.pull_refresh_state_normal);
        // Both width and height are 50 dp converted to pixels for the current screen density.
        gifImageView.setLayoutParams(new LinearLayout.LayoutParams(StringUtils
                .dip2px(getActivity(), 50), StringUtils
                .dip2px(getActivity(), 50)));
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        mPullRefreshView.a(gifImageView);
        // 设置监听器
        mPullRefreshView.getHeaderView().setOnAbListViewHeaderListener(
                new AbListViewHeader.a_2() {
                    @Override
                    public void a(boolean state) {
                        // True shows the refreshing drawable and false restores the normal one, on
                        // the same image view instance.
                        if (state) {
                            Log.d("aaa", "isRefreshing");
                            // 刷新中,设置刷新中的填充的图片
                            gifImageView
                                    .setImageResource(R.drawable.pull_refresh_state_refreshing);
                        } else {
                            // 未刷新,设置相应的填充的图片
                            Log.d("aaa", "is not Refreshing");
                            gifImageView
                                    .setImageResource(R.drawable.pull_refresh_state_normal);
                        }
                    }
                });
        // 设置刷新监听器
        mPullRefreshView
                .setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {
                        // Forwards to the overridable hook, which does nothing unless a subclass
                        // overrides it.
                        onBaseHeaderRefresh(view);
                    }
                });
        // Only the header pull is active; footer load-more stays off.
        mPullRefreshView.setLoadMoreEnable(false);
    }

    /**
     * 绑定下拉刷新控件
     * 
     * @param listView
     */
    protected void bindPullRefreshView(ListView listView,
            View rootView, View noDataView) {
        // Uses the caller's noDataView as the footer without calling initFooterChildView, so the
        // noData fields stay unset unless the caller looks them up itself.
        initPullHeaderView(rootView);
        // Added as a non-selectable footer with no data object.
        listView.addFooterView(noDataView, null, false);
    }

    /**
     * 绑定下拉刷新控件
     * 
     * @param listView
     */
    protected void bindPullRefreshView(ListView listView,
            View rootView) {
        // Inflates the standard view_no_data layout as the footer and wires its children.
        initPullHeaderView(rootView);
        initFooterNoDataView(listView);
    }

    /**
     * 初始化footer
     */
    @SuppressLint("InflateParams")
    protected void initFooterNoDataView(ListView listView) {
        // Inflated with a null parent, so layout params from the XML root are not applied.
        View noDataView = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_no_data, null);
        initFooterChildView(noDataView);
        // initFooterChildView has just set this.noDataView to the inflated view, so this adds the
        // same view as the local variable.
        listView.addFooterView(this.noDataView, null, false);
    }

    /**
     * 初始化内容项目
     */
    protected void initFooterChildView(View rootView) {
        // Keeps the root itself so the whole footer can be hidden in one call; the four lookups
        // below assume rootView contains the view_no_data ids.
        noDataView = rootView;
        noDataImg = (ImageView) rootView.findViewById(R.id.no_data_error_img);
        noDataTitle = (TextView) rootView
                .findViewById(R.id.no_data_error_tip_title);
        noDataDescp = (TextView) rootView
                .findViewById(R.id.no_data_error_tip_descp);
        noDataRefreshBtn = (TextView) rootView
                .findViewById(R.id.no_data_error_tip_refresh);
        // refresh data
        noDataRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to onRefresh, which does nothing unless a subclass overrides it.
                onRefresh();
            }
        });
    }

    /**
     * 仅显示网络错误提示（图片、标题、描述），按需显示刷新按钮
     */
    protected void showOnlyNetError() {
        // Forces every part visible; only the refresh button depends on netErrorTip.
        noDataView.setVisibility(View.VISIBLE);
        noDataImg.setVisibility(View.VISIBLE);
        noDataTitle.setVisibility(View.VISIBLE);
        noDataDescp.setVisibility(View.VISIBLE);
        if (netErrorTip.isErrorTipRefreshBtn()) {
            noDataRefreshBtn.setVisibility(View.VISIBLE);
        } else {
            noDataRefreshBtn.setVisibility(View.GONE);
        }
        noDataImg.setImageResource(netErrorTip.getErrorImgResId());
        noDataTitle.setText(netErrorTip.getErrorTipTitle());
        noDataDescp.setText(netErrorTip.getErrorTipDescp());
    }

    /**
     * Resets the footer to visible with the refresh button hidden, then picks the content. Offline
     * always wins and shows netErrorTip, whatever the argument. Online with a null tip hides the
     * whole footer. Otherwise each part shows only if the tip supplies it. Example: online, with a
     * tip whose image id is 0 and whose title is non-empty, hides the image and shows the title.
     */
    protected void showNoData(ErrorTips errorTip) {
        noDataView.setVisibility(View.VISIBLE);
        noDataImg.setVisibility(View.VISIBLE);
        noDataTitle.setVisibility(View.VISIBLE);
        noDataDescp.setVisibility(View.VISIBLE);
        noDataRefreshBtn.setVisibility(View.GONE);

        if (!StringUtils.isNetworkAvailable(getActivity())) {// 断网的时候一直显示
            // The early return below skips the per-part checks, so image, title and description
            // all stay visible in this branch even if netErrorTip leaves some of them empty.
            noDataImg.setImageResource(netErrorTip.getErrorImgResId());
            // explain (特殊提示)
            noDataTitle.setText(netErrorTip.getErrorTipTitle());
            // 见是否显示描述信息
            noDataDescp.setText(netErrorTip.getErrorTipDescp());
            // 是否需要刷新动作 如果有需要则显示刷新按钮
            if (netErrorTip.isErrorTipRefreshBtn()) {
                // The button was hidden at the top of the method, so no else branch is needed here
                // or in the online branch.
                noDataRefreshBtn.setVisibility(View.VISIBLE);
            }
            return;
        }
        // 表示页面无数据
        if (null == errorTip) {
            // 直接隐藏
            noDataView.setVisibility(View.GONE);
        } else {
            // 如果存在某一类空提示图片则显示图片
            if (errorTip.getErrorImgResId() == 0) {
                // An image resource id of 0 means the tip has no image.
                noDataImg.setVisibility(View.GONE);
            } else {
                noDataImg.setVisibility(View.VISIBLE);
                noDataImg.setImageResource(errorTip.getErrorImgResId());
            }
            // 见是否显示标题信息
            if (StringUtils.isEmpty(errorTip.getErrorTipTitle())) {
                noDataTitle.setVisibility(View.GONE);
            } else {
                noDataTitle.setVisibility(View.VISIBLE);
                // explain (特殊提示)
                noDataTitle.setText(errorTip.getErrorTipTitle());
            }
            // 见是否显示描述信息
            if (StringUtils.isEmpty(errorTip.getErrorTipDescp())) {
                noDataDescp.setVisibility(View.GONE);
            } else {
                noDataDescp.setVisibility(View.VISIBLE);
                noDataDescp.setText(errorTip.getErrorTipDescp());
            }
            // 是否需要刷新动作 如果有需要则显示刷新按钮
            if (errorTip.isErrorTipRefreshBtn()) {
                noDataRefreshBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideNoData() {
        // Hides the container and also each child individually, leaving all five views GONE.
        noDataView.setVisibility(View.GONE);
        noDataImg.setVisibility(View.GONE);
        noDataTitle.setVisibility(View.GONE);
        noDataDescp.setVisibility(View.GONE);
        noDataRefreshBtn.setVisibility(View.GONE);
    }

    /**
     * 下拉刷新回调，子类重写
     */
    protected void onBaseHeaderRefresh(AbPullToRefreshView view) {
    }

    /**
     * 重写该方法完成数据刷新，error no data refresh all
     */
    protected void onRefresh() {
    }

    /**
     * 检查权限
     */
    public boolean getPermission(int requestCode) {
        // Requires the fragment to be attached to a BasicActivity; the check itself is done by
        // that activity's checkPermission.
        return ((BasicActivity) this.getActivity())
                .checkPermission(requestCode);
    }

    /**
     * Passes the result unchanged to the host BasicActivity's onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        ((BasicActivity) this.getActivity()).onRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }
}
