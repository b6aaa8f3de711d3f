/*
 * Shows the success screen after a reservation or a payment and fills it from the launching
 * activity's intent. initData chooses the mode and the tips list, then updateButtons sets the
 * second button's label and renders tips of type "1" and type "2" as HTML into two text views. At
 * the same time, loadBanners requests banners and showBanners fills the sliding view or hides it.
 * The retained instance keeps rootView and isPayment, and isPayment later decides where the second
 * button leads.
 */
package com.prirator.mm.module.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.BannerInfo;
import com.prirator.mm.entity.Content;
import com.prirator.mm.entity.Payment;
import com.prirator.mm.entity.ReserveResult;
import com.prirator.mm.entity.Tips;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.BannerActivity;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.module.activity.MyRegisterActivity;
import com.prirator.mm.module.activity.TreatmentGuideActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ResultSuccessFragment extends BasicFragment {
    @ViewInject(R.id.success_tips) private TextView tipsText;
    @ViewInject(R.id.btn_seehis) private Button seeHistoryButton;
    @ViewInject(R.id.result_play_view) private AbSlidingPlayView bannerPlayView;
    @ViewInject(R.id.tv_reg_success_msg) private TextView messageText;
    private View rootView;
    /**
     * Set only by initData; true means the payment branch was taken, which picks the button label
     * and the destination in onResultsClick.
     */
    private boolean isPayment = false;
    /**
     * Stays null when the result extra is absent, and then both builders render empty text.
     */
    private List<Tips> tipsList = null;
    private BitmapUtils imageLoader;
    private Intent intent;

    public static ResultSuccessFragment newInstance() {
        return new ResultSuccessFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps rootView and the other fields when the activity is
        // recreated, so the view below is reused instead of inflated again.
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and injection happen only once per instance, and later calls hand back the
        // same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reserve_or_registration_success, null);
            ViewUtils.inject(this, rootView);
        }

        // A View can have only one parent, so the retained view must be detached from its old
        // container before it is returned, or attaching it again throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The cache must exist before loadBanners, because the banner callback builds images
        // through createBannerImage, which uses imageLoader.
        imageLoader = BitmapHelper.createBitmapCache();
        loadBanners();
        initData();
        return rootView;
    }

    private void initData() {
        intent = getActivity().getIntent();
        // The extra is compared by reference with the enum constant, and any other value,
        // including a missing extra, falls into the payment branch.
        if (intent.getSerializableExtra("confrimType") == ComConstant.ConfirmType.RESERVE) {
            isPayment = false;
            // Both branches read the same extra key, but the parcelable type they expect differs
            // by mode.
            ReserveResult data = (ReserveResult) intent.getParcelableExtra("RESULT_SUCCESS_DATA");
            if (data != null) {
                tipsList = data.getTips();
            }
        } else {
            isPayment = true;
            Payment payment = intent.getParcelableExtra("RESULT_SUCCESS_DATA");
            if (payment != null) {
                tipsList = payment.getTips();
            }
        }
        // This runs after tipsList is set, since the text builders read it.
        updateButtons();
    }

    private void updateButtons() {
        seeHistoryButton.setText(isPayment ? "就诊指引" : "查看预约记录");
        buildTipsText();
        buildMessageText();
    }

    /**
     * Only the first Tips whose type is "1" is used, because of the break. Each content adds an
     * optional subtitle plus a space, then the content and a break, and a blank content adds just
     * the break. For example, contents (A,B),(C,blank) give "A B<br />C <br />", and the trailing
     * break is then cut.
     */
    private void buildTipsText() {
        StringBuilder builder = new StringBuilder();
        if (tipsList != null) {
            for (Tips tips : tipsList) {
                if (tips.getTipType().equals("1")) {
                    for (Content content : tips.getContents()) {
                        if (!StringUtils.isBlank(content.getSubTitle())) {
                            builder.append("<font color='#666666'>").append(content.getSubTitle()).append("</font> ");
                        }
                        if (!StringUtils.isBlank(content.getContent())) {
                            builder.append("<font color='#41c227'>").append(content.getContent()).append("</font>")
                                    .append("<br />");
                        } else {
                            builder.append("<br />");
                        }
                    }
                    break;
                }
            }
        }
        // Every content ends with a break, so the last break is always at the very end, and
        // deleting from it strips only that trailing line break.
        int index = builder.lastIndexOf("<br />");
        if (index >= 0) {
            builder.delete(index, builder.length());
        }
        tipsText.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * This works like buildTipsText but for the first type "2" entry: the subtitle and the content
     * each sit on their own line, and a blank content adds nothing. Each appended piece ends with
     * a break, so the final trim again removes only the trailing one.
     */
    private void buildMessageText() {
        StringBuilder builder = new StringBuilder();
        if (tipsList != null) {
            for (Tips tips : tipsList) {
                if (tips.getTipType().equals("2")) {
                    for (Content content : tips.getContents()) {
                        if (!StringUtils.isBlank(content.getSubTitle())) {
                            builder.append("<font color='#666666'>").append(content.getSubTitle())
                                    .append("</font><br />");
                        }
                        if (!StringUtils.isBlank(content.getContent())) {
                            builder.append("<font color='#1D8BF2'>").append(content.getContent()).append("</font>")
                                    .append("<br />");
                        }
                    }
                    break;
                }
            }
        }
        int index = builder.lastIndexOf("<br />");
        if (index >= 0) {
            builder.delete(index, builder.length());
        }
        messageText.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * 挂号活动专区banner
     */
    private void loadBanners() {
        MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
        // The banner type comes from the enum constant named by the in-code identifier, and the
        // response is parsed as BannerInfo.
        mHttpEvent.send(new ApiRequests().getProductBannerNew(BannerInfo.BannerType.挂号活动专区.getType()),
                BannerInfo.class, new LoginStatusCallback() {
                    @Override protected void onOtherSuccess(Object result, int respCode, String message) {
                        ArrayList<BannerInfo.Banner> banners = null;
                        // Only response code 1 yields a list, and any other code passes null,
                        // which hides the banner view.
                        if (respCode == 1) {
                            banners = ((BannerInfo) result).getBody();
                        }
                        showBanners(banners);
                    }

                    @Override protected void onOtherFailure(HttpException exception, String msg) {
                        showBanners((List<BannerInfo.Banner>) null);
                    }

                });
    }

    /**
     * 展示轮播数据
     * 
     * @param banners
     */
    private void showBanners(final List<BannerInfo.Banner> banners) {
        // A null or empty list hides the view and returns before the height, the pages or the
        // click listener are set.
        if (banners == null || banners.size() == 0) {
            bannerPlayView.setVisibility(View.GONE);
            return;
        }
        bannerPlayView.setVisibility(View.VISIBLE);
        bannerPlayView.setNavHorizontalGravity(Gravity.CENTER);

        // 设置banner高度
        setBannerHeight(bannerPlayView);

        // Old pages are cleared so that showing banners a second time does not append duplicates.
        bannerPlayView.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView view = createBannerImage(banners.get(i).getBannerUrl());
            bannerPlayView.addView(view);
        }
        // 监听bannerView的点击事件
        bannerPlayView.setOnItemClickListener(new AbSlidingPlayView.b() {
            @Override public void onClick(int position) {
                openBanner(getActivity(), banners.get(position));
            }
        });

        // With a single page the page indicator images are cleared; otherwise c() is called on the
        // view.
        if (bannerPlayView.getCount() == 1) {
            bannerPlayView.setPageLineImage(null, null);
        } else {
            bannerPlayView.c();
        }
    }

    /**
     * 打开banner链接
     * 
     * @param context
     * @param banner
     */
    public void openBanner(Context context, BannerInfo.Banner banner) {
        // The method does nothing for a null banner or for a link that is blank after trimming, so
        // banners without links are not clickable.
        if (banner == null || StringUtils.isBlank(banner.getBannerLink().trim().toLowerCase())) {
            return;
        }
        Intent intent = null;
        intent = new Intent(context, BannerActivity.class);
        intent.putExtra("BANNER_INFO", banner);
        context.startActivity(intent);
    }

    /**
     * 设置轮播图高度
     */
    private void setBannerHeight(View targetView) {
        // 设置banner图片高度
        int bannerHeight = (int) (StringUtils.getScreenWidth(getActivity()) / 4.1666665f);
        // bannerHeight is the screen width divided by 4.1666665; for example, 1080 px gives 259
        // px. It is written into the view's existing layout params, which must be non-null.
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = bannerHeight;
        targetView.setLayoutParams(layoutParams);
    }

    /**
     * 生成banner view
     * 
     * @param imageUrl
     * @return
     */
    private ImageView createBannerImage(String imageUrl) {
        // Each page fills the play view, and FIT_XY stretches the image to the fixed banner height
        // set by setBannerHeight.
        ImageView view = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.display(view, imageUrl);
        return view;
    }

    /**
     * The home button reopens MainTabActivity and finishes this activity. The second button opens
     * the treatment guide in payment mode, with no analytics event and no extras, and otherwise
     * opens the registration records with successBackHome set.
     */
    @OnClick({ R.id.btn_backtohome, R.id.btn_seehis }) public void onResultsClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_backtohome:
                MobclickAgent.onEvent(getActivity(), "resersuc_backtohome_um_eid");
                intent.setClass(getActivity(), MainTabActivity.class);
                // CLEAR_TOP closes the activities above an existing MainTabActivity in the task,
                // so back does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.btn_seehis:
                if (isPayment) {
                    Intent startTreatmentGuide = new Intent(getActivity(), TreatmentGuideActivity.class);
                    startActivity(startTreatmentGuide);
                } else {
                    MobclickAgent.onEvent(getActivity(), "resersuc_gotominereg_um_eid");
                    intent.setClass(getActivity(), MyRegisterActivity.class);
                    intent.putExtra("successBackHome", true);
                    startActivity(intent);
                }
                break;
        }

    }
}
