/*
 * Builds the home tab as one ListView whose header holds the search bar, shortcut menu, specialist
 * buttons, banner carousel and an expert-answer card, and whose rows are up to three recommended
 * hospitals for the current city read from the local database. The retained instance inflates its
 * root view once, then every onCreateView pass registers the refresh receiver and reloads
 * hospitals, banners and one expert answer. The first refreshHosAdapter inflates the header and
 * binds the banner view and the card, so it must run before the network callbacks that fill them.
 * Pull-to-refresh refetches hospital data only when the list is empty, and the refresh broadcast
 * ends the refresh and forwards messages to the Handler given to newInstance.
 */
package com.prirator.mm.module.fragment.maintabchildfrag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.alibaba.fastjson.JSON;
import com.prirator.medical.R;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.SpecialistDialog;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.config.RecommendHos;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.BannerInfo;
import com.prirator.mm.entity.ExpertAnswer;
import com.prirator.mm.entity.SpecDepList;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.BannerActivity;
import com.prirator.mm.module.activity.ExpertAnswerActivity;
import com.prirator.mm.module.activity.HosWebsiteActivity;
import com.prirator.mm.module.activity.HospitalSelectorActivity;
import com.prirator.mm.module.activity.NewsDetailActivity;
import com.prirator.mm.module.activity.PayQueryCostActivity;
import com.prirator.mm.module.activity.ReportQueryActivity;
import com.prirator.mm.module.activity.SearchActivity2;
import com.prirator.mm.module.activity.SequenceQueryActivity;
import com.prirator.mm.module.activity.SmartGuideActivity;
import com.prirator.mm.module.activity.SpecDepListActivity;
import com.prirator.mm.module.activity.SpreadActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.HospitalDataLoader;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页fragment
 *
 */
public class HomeFragment extends BasicFragment implements View.OnClickListener {
    /**
     * Kept across view recreation because the instance is retained; onCreateView inflates only
     * while this is null, and onDestroyView clears it.
     */
    private View rootView;
    private ListView listView;

    /**
     * One list object reused by every loadRecommendHos call; it is cleared and refilled and holds
     * zero to three hospitals.
     */
    private ArrayList<Hos> hosList;

    /**
     * Last database lookups for the city's three recommended codes; each is null when no hospital
     * matched.
     */
    private Hos hos1, hos2, hos3;
    /**
     * Null until the first refreshHosAdapter, which creates it together with the list header;
     * onDestroyView resets it so a new view gets a new header.
     */
    private MySimpleAdapter<Hos> hosAdapter;
    /*******************头部*********************/
    private RelativeLayout regRl, reportRl, queueRl, smartGuideRl, mapRl, payRl;
    private TextView showMoreBtn;
    /******************头部**********************/

    private AbSlidingPlayView bannerPlayView;
    /**
     * Last banner list from a response with flag 1; a failed or other response shows this list
     * again.
     */
    private List<BannerInfo.Banner> banners;

    /**
     * Replaced on each showBanners call before any page is built, because createBannerImage loads
     * through it.
     */
    private BitmapUtils bannerImageLoader;

    /**
     * 专家解答卡片
     */
    private ExpertAnswerCard expertCard;

    /**
     * Created once and reused; it is nulled only after being unregistered.
     */
    private ReceiveMessageBroadcastReciver refreshReceiver;

    /**
     * Groups the header's expert-answer views; bindViews runs from addHeaderView and must come
     * before showExpertAnswer, since the view fields are null until then.
     */
    class ExpertAnswerCard {
        /**
         * The initializer calls getActivity(), so a card can only be built while the fragment is
         * attached, as it is in onCreateView.
         */
        private BitmapUtils headImageLoader = BitmapHelper.createBitmapCacheWithSize(getActivity(), R.drawable.bg_doctor_default_circle);

        private LinearLayout expertLayout, contentLayout;
        private RelativeLayout answerRl;
        private TextView titleTv, docNameTv, docTitleTv, companyTv;
        private ImageView headImageView;

        private void bindViews(View headerView) {
            expertLayout = (LinearLayout) headerView.findViewById(R.id.expert_ll);
            contentLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout1);
            answerRl = (RelativeLayout) headerView.findViewById(R.id.relativeLayout1);
            titleTv = (TextView) headerView.findViewById(R.id.answer_title_tv);
            docNameTv = (TextView) headerView.findViewById(R.id.answer_doc_name_tv);
            docTitleTv = (TextView) headerView.findViewById(R.id.answer_doc_title_tv);
            companyTv = (TextView) headerView.findViewById(R.id.answer_doc_company_tv);
            headImageView = (ImageView) headerView.findViewById(R.id.imageView);
        }

        /**
         * 加载一条专家解答
         */
        private void loadExpertAnswer() {
            // On flag 1 the whole response is cached through setDataToMemo under index 0 and only
            // its first answer is shown; other flags, an empty body and failures leave the card as
            // it was.
            mHttpEvent.send(new ApiRequests().getExpertsAnswerList("1", "1"), ExpertAnswer.class, new LoginStatusCallback() {
                @Override
                public void onOtherSuccess(Object resultObj, int flag, String msg) {
                    if (flag == 1) {
                        List<ExpertAnswer.Body> bodyList = ((ExpertAnswer) resultObj).getBody();
                        setDataToMemo(ExpertAnswer.class, 0, (ExpertAnswer) resultObj);
                        if (bodyList.size() > 0) {
                            showExpertAnswer(bodyList.get(0));
                        }
                    }

                }

                @Override
                public void onOtherFailure(HttpException error, String msg) {
                }
            });
        }

        /**
         * 显示专家解答卡片
         * 
         */
        private void showExpertAnswer(ExpertAnswer.Body expertAnswer) {
            // The card is made visible only here, so it shows only after a response that carried
            // at least one answer.
            expertLayout.setVisibility(View.VISIBLE);
            titleTv.setText(expertAnswer.getTitle());
            docNameTv.setText(expertAnswer.getDocName());
            docTitleTv.setText(expertAnswer.getProfessionalTitle());
            companyTv.setText(expertAnswer.getHosName() + "/" + expertAnswer.getDeptName());
            headImageLoader.display(headImageView, expertAnswer.getHeadImg());

            // 添加点击事件：打开专家解答查看页
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ExpertAnswerActivity.class));
                }
            });

            // The answer is stored as the tag so the click handler reads the one bound most
            // recently; each call replaces both tag and listener.
            answerRl.setTag(expertAnswer);
            answerRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开专家解答详情
                    ExpertAnswer.Body body = (ExpertAnswer.Body) v.getTag();
                    NewsDetailActivity.start(getActivity(), body.getUrl() + "&home=1", true, false);
                }
            });
        }
    }

    /**
     * 用于通知外部的消息handler
     */
    private Handler handler;

    /**
     * The handler is stored in a field rather than in arguments; it survives activity recreation
     * only through setRetainInstance, and when it is null the receiver just ends the refresh.
     */
    public static HomeFragment newInstance(Handler handler) {
        HomeFragment hf = new HomeFragment();
        hf.handler = handler;
        return hf;
    }

    /**
     * 标识创建完成
     */
    protected boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining keeps rootView, the lists and the handler across activity recreation; created
        // guards setUserVisibleHint, which can be called before onCreate.
        super.onCreate(savedInstanceState);
        // 保留fragment实例
        setRetainInstance(true);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A retained fragment can get onCreateView again after onDestroyView, and the view fields
        // are rebuilt only when rootView was cleared there.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            // 视图只加载一次
            listView = (ListView) rootView.findViewById(R.id.home_lv);
            super.bindPullRefreshView(listView, rootView);
            expertCard = new ExpertAnswerCard();

            hideNoData();
        }

        // Registration is repeated on every pass, with a receiver instance created only when none
        // exists.
        registerRefreshReceiver();

        // 加载（推荐）医院，并填充到listview中
        loadRecommendHos();
        // loadRecommendHos runs synchronously first and on a fresh adapter adds the header, so
        // bannerPlayView and the card's views exist before these requests call back.
        loadBanners();
        expertCard.loadExpertAnswer();

        return rootView;
    }

    /**
     * 注册刷新的receiver
     */
    private void registerRefreshReceiver() {
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("action.home.hoslist.refresh");
        if (refreshReceiver == null) {
            refreshReceiver = new ReceiveMessageBroadcastReciver();
        }
        // The receiver is registered on each onCreateView pass. It is unregistered
        // in onDestroyView.
        getActivity().registerReceiver(refreshReceiver, refreshFilter);
    }

    /**
     * 加载推荐的医院
     */
    public void loadRecommendHos() {
        if (hosList == null) {
            hosList = new ArrayList<Hos>();
        } else {
            hosList.clear();
        }

        // The three recommended codes for the current city are each looked up locally; missing
        // hospitals or ones with an empty code are skipped, keeping order, e.g. with hos2 missing
        // the list is [hos1, hos3].
        RecommendHos recommendHos = RecommendHos.get(AppPreferences.getInstance().getCurrentCity());
        hos1 = mDbEvent.findHos(recommendHos.getHos1());
        hos2 = mDbEvent.findHos(recommendHos.getHos2());
        hos3 = mDbEvent.findHos(recommendHos.getHos3());
        if (hos1 != null && !StringUtils.isEmpty(hos1.getHospitalCode())) {
            hosList.add(hos1);
        }
        if (hos2 != null && !StringUtils.isEmpty(hos2.getHospitalCode())) {
            hosList.add(hos2);
        }
        if (hos3 != null && !StringUtils.isEmpty(hos3.getHospitalCode())) {
            hosList.add(hos3);
        }

        refreshHosAdapter();
    }

    private void refreshHosAdapter() {
        // A null adapter means no header has been added yet, so this branch also builds the header
        // and wires the item clicks.
        if (hosAdapter == null) {
            hosAdapter = new MySimpleAdapter<Hos>(getActivity(),
                    hosList,
                    R.layout.view_item_hos_recommend_lv,
                    new String[] {"hospitalName", "isSupportReg", "isSupportListPay", "isSupportQueue", "isSupportReport", "isSupportHospitalized"},
                    new int[] {R.id.hos_select_item_title,
                            R.id.hos_select_item_reg_tv,
                            R.id.hos_select_item_pay,
                            R.id.hos_select_item_queue,
                            R.id.hos_select_item_report,
                            R.id.hos_select_item_hospitailzed});

            // The header is added before the adapter is set on the list.
            addHeaderView();
            listView.setAdapter(hosAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 由于添加了header，要-1
                    if (position != 0) {
                        // Row position 1 is the first hospital, index 0, because the header
                        // occupies position 0.
                        String hosCode = hosAdapter.getmObjs().get(position - 1).getHospitalCode();
                        String hosName = hosAdapter.getmObjs().get(position - 1).getHospitalName();
                        Intent intent = new Intent(getActivity(), HosWebsiteActivity.class);
                        intent.putExtra("HOSPITAL_CODE", hosCode);
                        intent.putExtra("HOSPITAL_NAME", hosName);
                        startActivity(intent);
                        // 友盟统计
                        com.umeng.analytics.b.a(getActivity(), "home_h5comhos_um_eid");
                    }
                }
            });
        } else {
            // Later loads hand the refilled list to the existing adapter and redraw, leaving the
            // header untouched.
            hosAdapter.setmObjs(hosList);
            hosAdapter.notifyDataSetChanged();
        }
    }

    private void addHeaderView() {
        // Inflated with no parent and added as the list's only header.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_header, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(hosAdapter);
        // 寻找home的listview的头部item中的控件
        regRl = (RelativeLayout) headerView.findViewById(R.id.reg_or_reservation_rl);
        reportRl = (RelativeLayout) headerView.findViewById(R.id.report_rl);
        queueRl = (RelativeLayout) headerView.findViewById(R.id.home_menu_queue_rl);
        smartGuideRl = (RelativeLayout) headerView.findViewById(R.id.home_menu_smartguide_rl);
        mapRl = (RelativeLayout) headerView.findViewById(R.id.home_menu_map_rl);
        payRl = (RelativeLayout) headerView.findViewById(R.id.pay_rl);
        headerView.findViewById(R.id.serarch_ll).setOnClickListener(this);
        expertCard.bindViews(headerView);

        showMoreBtn = (TextView) headerView.findViewById(R.id.show_more_btn);
        // The show-more button and every child of ll_1 and ll_2 share specialistClickListener,
        // which casts every view except show_more_btn to TextView, so those children must be
        // TextViews.
        showMoreBtn.setOnClickListener(specialistClickListener);

        LinearLayout ll_1 = (LinearLayout) headerView.findViewById(R.id.ll_1);

        for (int i = 0; i < ll_1.getChildCount(); i++) {
            ll_1.getChildAt(i).setOnClickListener(specialistClickListener);
        }

        LinearLayout ll_2 = (LinearLayout) headerView.findViewById(R.id.ll_2);
        for (int i = 0; i < ll_2.getChildCount(); i++) {
            ll_2.getChildAt(i).setOnClickListener(specialistClickListener);
        }

        // These six menu entries and the search bar route to this fragment's onClick, which picks
        // the target by view id.
        regRl.setOnClickListener(HomeFragment.this);
        reportRl.setOnClickListener(HomeFragment.this);
        queueRl.setOnClickListener(HomeFragment.this);
        smartGuideRl.setOnClickListener(HomeFragment.this);
        mapRl.setOnClickListener(HomeFragment.this);
        payRl.setOnClickListener(HomeFragment.this);

        // 关于Banner的处理
        bannerPlayView = (AbSlidingPlayView) headerView.findViewById(R.id.home_banner_play_view);
    }

    /**
     * 从后台获取Banners
     */
    private void loadBanners() {
        // On flag 1 the stored banner list is replaced; any other flag keeps the previous one, and
        // showBanners runs in both cases.
        mHttpEvent.send(new ApiRequests().getProductBannerNew(""), BannerInfo.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object resultObj, int flag, String msg) {
                if (flag == 1) {
                    banners = ((BannerInfo) resultObj).getBody();
                }
                showBanners(banners);
            }

            @Override
            protected void onOtherFailure(HttpException error, String msg) {
                // 上次banner显示作为默认显示
                showBanners(banners);
            }
        });
    }

    private void showBanners(final List<BannerInfo.Banner> bannerList) {
        // A null or empty list hides the carousel instead of showing blank pages.
        if (bannerList == null || bannerList.size() == 0) {
            bannerPlayView.setVisibility(View.GONE);
            return;
        }

        bannerPlayView.setVisibility(View.VISIBLE);
        // Old pages are removed so showing banners again does not append duplicates.
        bannerPlayView.removeAllViews();

        bannerImageLoader = BitmapHelper.createBitmapCache();
        bannerPlayView.setNavHorizontalGravity(Gravity.CENTER);
        adjustBannerHeight(bannerPlayView);

        // 装载图片到容器里
        for (int i = 0; i < bannerList.size(); i++) {
            // Pages are added in list order, so a click position indexes bannerList directly.
            ImageView itemImage = createBannerImage(bannerList.get(i).getBannerUrl());
            bannerPlayView.addView(itemImage);
        }

        // 设置点击事件
        bannerPlayView.setOnItemClickListener(new AbSlidingPlayView.b() {
            @Override
            public void onClick(int position) {
                // 统计
                com.umeng.analytics.b.a(getActivity(), "home_banner");
                // Uses the list captured for this call, not the banners field, so positions match
                // the pages built here.
                openBanner(getActivity(), bannerList.get(position));
            }
        });

        // With a single page no dot images are set and the start call in the other branch is
        // skipped.
        if (bannerPlayView.getCount() == 1) {
            bannerPlayView.setPageLineImage(null, null); // 一张不显示分页
        } else {
            // 分页用圆点表示
            Bitmap blueDot = BitmapFactory.decodeResource(getResources(), R.drawable.icon_play_dot_blue);
            Bitmap greyDot = BitmapFactory.decodeResource(getResources(), R.drawable.icon_play_dot_grey);
            bannerPlayView.setPageLineImage(blueDot, greyDot);
            // 开始滚动
            bannerPlayView.c();
        }
    }

    /**
     * 在程序内部打开banner
     * 
     */

    public void openBanner(Context context, BannerInfo.Banner banner) {
        if (banner == null)
            return;
        String bannerLink = banner.getBannerLink().trim().toLowerCase();
        if (StringUtils.isEmpty(bannerLink))
            return;
        if (!bannerLink.startsWith("http"))// 不是网络链接
            return;

        Intent intent;
        // This test uses the untouched link, so unlike the checks above it is case-sensitive.
        if (banner.getBannerLink().contains("/activity/recommend?")) {
            intent = new Intent(context, SpreadActivity.class);
        } else {
            intent = new Intent(context, BannerActivity.class);
        }
        intent.putExtra("BANNER_INFO", banner);
        context.startActivity(intent);
    }

    private ImageView createBannerImage(String imgUrl) {
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 加载网络图片
        bannerImageLoader.display(imageView, imgUrl);
        return imageView;
    }

    /**
     * 按照实际的比例调节高度
     * 
     * @param view
     */
    private void adjustBannerHeight(View view) {
        float heightRatio = 4.464286f;
        // For a screen 1080 pixels wide, 1080 / 4.464286 is about 241.9, truncated to a height of
        // 241 pixels.
        int bannerHeight = (int) (StringUtils.getScreenWidth(getActivity()) / heightRatio);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = bannerHeight;
        view.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        tabFragStatistics = true;
        super.onResume();
    }

    /**
     * 可见性变化时做页面统计，可见且列表为空时重新加载推荐医院
     *
     * @param isVisibleToUser true if this fragment's UI is currently visible to the user (default), false if it is
     *            not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change is reported to analytics; when shown and the adapter exists but
        // has no rows, the recommended hospitals are read from the database again.
        if (created) {
            if (isVisibleToUser) {
                Log.i("aaa", "on**Resume:" + this.getClass().getSimpleName());
                // 友盟统计
                com.umeng.analytics.b.a(this.getClass().getSimpleName());
                if (hosAdapter != null && hosAdapter.getCount() == 0) {
                    loadRecommendHos();
                }
            } else {
                Log.i("aaa", "on**Pause:" + this.getClass().getSimpleName());
                com.umeng.analytics.b.b(this.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The map and registration entries both open the hospital selector, differing only in the
        // title passed.
        switch (v.getId()) {
            case R.id.report_rl:
                // 统计
                com.umeng.analytics.b.a(getActivity(), "home_reptquery_um_eid");
                startActivity(new Intent(getActivity(), ReportQueryActivity.class));
                break;
            case R.id.home_menu_queue_rl:
                // 统计
                com.umeng.analytics.b.a(getActivity(), "home_quequery_um_eid");
                startActivity(new Intent(getActivity(), SequenceQueryActivity.class));
                break;
            case R.id.home_menu_map_rl: // 进入医院选择页面
                // 统计
                com.umeng.analytics.b.a(getActivity(), "home_hosmap_um_eid");
                openHosSelector(true);
                break;
            case R.id.reg_or_reservation_rl: // 进入医院选择页面
                // 统计
                com.umeng.analytics.b.a(getActivity(), "home_regreser_um_eid");
                openHosSelector(false);
                break;
            case R.id.home_menu_smartguide_rl:
                // 统计
                com.umeng.analytics.b.a(getActivity(), "home_smartguid_um_eid");
                startActivity(new Intent(getActivity(), SmartGuideActivity.class));
                break;
            case R.id.pay_rl:
                // 统计
                com.umeng.analytics.b.a(getActivity(), "mine_pay_um_eid");
                startActivity(new Intent(getActivity(), PayQueryCostActivity.class));
                break;
            case R.id.serarch_ll:
                // 统计
                com.umeng.analytics.b.a(getActivity(), "home_search_um_eid");
                startActivity(new Intent(getActivity(), SearchActivity2.class));
                break;
        }
    }

    // 跳转到医院选择页面，enterMap为true时使用地图标题
    private void openHosSelector(boolean enterMap) {
        Intent intent = new Intent(getActivity(), HospitalSelectorActivity.class);
        if (enterMap) {
            // Without the extra the selector gets no APP_TITLE value.
            intent.putExtra("APP_TITLE", getResources().getString(R.string.app_title_map));
        }
        startActivity(intent);
    }

    private View.OnClickListener specialistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_more_btn:
                    Intent i = new Intent(getActivity(), SpecDepListActivity.class);
                    startActivity(i);
                    break;
                default:
                    // Any view other than the show-more button is matched by its trimmed text;
                    // blank text does nothing.
                    String text = ((TextView) v).getText().toString().trim();
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    SpecDepList sdlList = null;
                    // The specialist JSON file is read and parsed on every click, and a parse
                    // failure falls back to an empty SpecDepList.
                    String json = com.ab.c.c.a(getActivity(), "nrivana_list.json", "UTF-8");
                    try {
                        sdlList = JSON.parseObject(json, SpecDepList.class);
                    } catch (Exception e) {
                        sdlList = new SpecDepList();
                    }

                    // Linear search by name; the first match opens its dialog, and no match opens
                    // nothing.
                    for (int j = 0; j < sdlList.getSpecialist().size(); j++) {
                        SpecDepList.SpecialistBean bean = sdlList.getSpecialist().get(j);
                        if (text.equals(bean.getName())) {
                            new SpecialistDialog(getActivity(), bean).show();
                            return;
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public void onDestroyView() {
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            // Nulling the field after unregistering keeps a second onDestroyView from
            // unregistering it again.
            refreshReceiver = null;
        }
        // Clearing these makes the next onCreateView inflate a new root, build a new adapter and
        // header, and bind a new expert card to it.
        rootView = null;
        hosAdapter = null;
        expertCard = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        bannerPlayView.d();
        super.onDestroy();
    }

    /**
     * 刷新数据，下拉刷新，重载推荐医院
     *
     * @param view 下拉刷新视图
     */
    @Override
    protected void onBaseHeaderRefresh(AbPullToRefreshView view) {
        // 没有重新加载医院信息时，直接结束刷新
        super.onBaseHeaderRefresh(view);
        // A non-empty list means no reload, so the refresh ends at once; otherwise it stays open
        // until the refresh broadcast arrives and ends it.
        if (!fetchHosIfEmpty()) {
            mPullRefreshView.c();
        }
        // The card is null between onDestroyView and the next onCreateView.
        if (expertCard != null) {
            expertCard.loadExpertAnswer();
        }
    }

    /**
     * 医院列表为空时重新获取医院信息
     * 
     * @return boolean 返回true，表示已开始重新加载医院信息
     */
    private boolean fetchHosIfEmpty() {
        // Without a network only a message is shown, and the method still goes on to the checks
        // below.
        if (!StringUtils.isNetworkAvailable(getActivity())) {
            com.ab.c.d.a(getActivity(), R.string.net_error_msg);
        }

        // 如果不空，就不重新加载医院信息
        if (hosList != null && hosList.size() != 0) {
            return false;
        }

        // A new loader is built for each reload, with an empty string as its last argument.
        HospitalDataLoader dataLoader = new HospitalDataLoader(getActivity(), mHttpEvent, mDbEvent, mLoginEvent, "");
        dataLoader.refreshData();

        return true;
    }

    public class ReceiveMessageBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.home.hoslist.refresh")) {
                mPullRefreshView.c();
                // With no handler, the receiver only ends the refresh view and returns.
                if (handler == null) {
                    return;
                }
                Log.i("aaa", "HomeFrag: refresh home hoslist");
                // A SUCCESS result sends message 6 and then 0, while any other result sends only
                // 0, and the handler receives them in that order.
                if (intent.getSerializableExtra("resultType") == ComConstant.ResultType.SUCCESS) {
                    handler.sendEmptyMessage(6);
                }
                handler.sendEmptyMessage(0);
            }
        }
    }
}
