/*
 * Shows the outcome of a payment that the host activity passes in as a PayResultInfo parcelable,
 * along with tip text and, for finished states, a banner carousel. Each onCreateView runs
 * initData, which reads the extra and then calls showPayStatus, showPayInfo and showTipsTwo in
 * that order. showPayStatus chooses the status image and calls setResultState; success or
 * in-progress loads banners from the network, while any other status shows the scan area and the
 * activity's right button. Tip text is built as HTML from the tip groups of type "1" and "2" and
 * rendered with Html.fromHtml. The host activity must be a PayResultActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.BannerInfo;
import com.prirator.mm.entity.Content;
import com.prirator.mm.entity.Tips;
import com.prirator.mm.entity.paybean.PayResultInfo;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.BannerActivity;
import com.prirator.mm.module.activity.PayResultActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PayResultFragment extends BasicFragment {
    private View rootView;

    @ViewInject(R.id.pay_result_status_img)
    private ImageView statusImage;
    @ViewInject(R.id.pay_result_tips_1)
    private TextView tipsOne;
    @ViewInject(R.id.pay_result_info_rl)
    private RelativeLayout resultInfoLayout;
    @ViewInject(R.id.patient_name_tx)
    private TextView patientName;
    @ViewInject(R.id.dep_title_tx)
    private TextView departmentTitle;
    @ViewInject(R.id.order_fee_tx)
    private TextView orderFee;
    @ViewInject(R.id.order_time_tx)
    private TextView orderTime;
    @ViewInject(R.id.pay_result_tips_2_ll)
    private LinearLayout tipsTwoLayout;
    @ViewInject(R.id.pay_result_tips_2)
    private TextView tipsTwo;
    @ViewInject(R.id.pay_result_scan_rl)
    private RelativeLayout scanLayout;

    private Intent intent;
    private String tradeStatus; // 缴费状态(1表示成功，2表示缴费正在进行中，其他表示失败)

    private PayResultInfo payResult; // 界面传递的支付结果数据

    @ViewInject(R.id.result_play_view)
    private AbSlidingPlayView bannerPlayView;
    private BitmapUtils imageLoader;

    private String defaultText = "";
    /**
     * Stays null without the intent extra, and both tip builders then return an empty string.
     */
    List<Tips> tips = null;

    public static PayResultFragment newInstance() {
        return new PayResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so rootView is reused across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and injection happen once; later calls reuse the view, detaching it from any
        // old parent first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pay_result, container, false);
            ViewUtils.inject(this, rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // A new bitmap cache is made and initData re-runs on every onCreateView, so the views
        // always reflect the current intent.
        imageLoader = BitmapHelper.createBitmapCache();
        initData();
        return rootView;
    }

    /**
     * Without the extra, payResult is not set here. If it is still null, no status is shown, the
     * info block is hidden, and the second tips block hides because its text is empty.
     */
    private void initData() {
        intent = getActivity().getIntent();
        // 读取传递过来的支付结果数据
        if (intent.hasExtra("RESULT_SUCCESS_DATA")) {
            payResult = intent.getParcelableExtra("RESULT_SUCCESS_DATA");
            // 取出提示信息
            tips = payResult.getTips();
        }
        // 显示支付状态
        showPayStatus();
        // 显示订单数据
        showPayInfo();
        // 显示提示信息
        showTipsTwo();
    }

    /**
     * A finished result hides the scan area and the right button and starts loading banners; an
     * unfinished one shows both and loads none.
     */
    private void setResultState(boolean isFinished) {
        scanLayout.setVisibility(isFinished ? View.GONE:View.VISIBLE);
        ((PayResultActivity) getActivity()).setRightButtonVisible(!isFinished);
        if(isFinished){
            loadBanners();
        }
    }

    /**
     * Requests banners of the payment-area type. Only code 1 supplies a list; other codes and
     * failures pass null, which hides the carousel.
     */
    private void loadBanners() {
        MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
        ApiRequests request = new ApiRequests();
        mHttpEvent.send(request.getProductBannerNew(BannerInfo.BannerType.缴费活动专区.getType()),
                BannerInfo.class,
                new LoginStatusCallback() {
                    @Override
                    protected void onOtherSuccess(Object event, int code, String message) {
                        List<BannerInfo.Banner> bannerInfos = null;
                        if (code == 1) {
                            bannerInfos = ((BannerInfo) event).getBody();
                        }
                        showBanners(bannerInfos);
                    }

                    @Override
                    protected void onOtherFailure(HttpException exception, String error) {
                        showBanners(null);//隐藏
                    }
                });
    }

    /**
     * Old pages are cleared before one ImageView per banner is added, so repeated calls do not
     * stack pages. A click opens the banner at the same position in this list.
     */
    private void showBanners(final List<BannerInfo.Banner> banners) {
        if (banners == null || banners.size() == 0) {
            bannerPlayView.setVisibility(View.GONE);
            return;
        } else {
            bannerPlayView.setVisibility(View.VISIBLE);
        }
        bannerPlayView.setNavHorizontalGravity(Gravity.CENTER);
        setBannerHeight(bannerPlayView);
        bannerPlayView.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView bannerImage = createBannerImage(banners.get(i).getBannerUrl());
            bannerPlayView.addView(bannerImage);
        }
        bannerPlayView.setOnItemClickListener(new AbSlidingPlayView.b() {
            @Override
            public void onClick(int position) {
                openBanner(getActivity(), banners.get(position));
            }
        });
        if (bannerPlayView.getCount() == 1) {
            bannerPlayView.setPageLineImage(null, null);
        } else {
            bannerPlayView.c();
        }
    }

    /**
     * Opens BannerActivity only when the banner has a link that is non-empty after trimming;
     * otherwise the click does nothing.
     */
    public void openBanner(Context context, BannerInfo.Banner banner) {
        if (banner != null && !StringUtils.isEmpty(banner.getBannerLink().trim().toLowerCase())) {
            Intent intent = new Intent(context, BannerActivity.class);
            intent.putExtra("BANNER_INFO", banner);
            context.startActivity(intent);
        }
    }

    private void setBannerHeight(View view) {
        // Height follows screen width. Example: 1080 px / 4.1666665 ≈ 259.2, truncated to 259.
        int height = (int) (StringUtils.getScreenWidth(getActivity()) / 4.1666665f);
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        layoutParam.height = height;
        view.setLayoutParams(layoutParam);
    }

    /**
     * Each page fills the carousel and FIT_XY stretches the image to that size. The image itself
     * is loaded by imageLoader from the url.
     */
    private ImageView createBannerImage(String url) {
        ImageView image = new ImageView(getActivity());
        ViewGroup.LayoutParams layoutParp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(layoutParp);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.display(image, url);
        return image;
    }

    /**
     * Status "1" is success and "2" is in progress, and both count as finished. Any other value,
     * including null, is shown as a failure.
     */
    private void showPayStatus() {
        if (payResult != null) {
            tradeStatus = payResult.getTradeStatus();
            if ("1".equals(tradeStatus)) {
                statusImage.setImageResource(R.drawable.icon_pay_success);
                setResultState(true);
            } else if ("2".equals(tradeStatus)) {
                statusImage.setImageResource(R.drawable.icon_pay_doing);
                setResultState(true);
            } else {
                statusImage.setImageResource(R.drawable.icon_pay_failed);
                setResultState(false);
            }
            // 第一段提示
            tipsOne.setText(Html.fromHtml(buildTipsOne()));
        }
    }

    /**
     * Fee and time are shown as the strings the result carries, with no formatting.
     */
    private void showPayInfo() {
        if (payResult == null) {
            resultInfoLayout.setVisibility(View.GONE);
        } else {
            resultInfoLayout.setVisibility(View.VISIBLE);
            patientName.setText(payResult.getName());
            departmentTitle.setText(payResult.getDepartmentName());
            orderFee.setText(payResult.getTotalFee());
            orderTime.setText(payResult.getTradeTime());
        }
    }

    /**
     * 显示第二段提示，没有内容时隐藏
     */
    private void showTipsTwo() {

        // An empty string hides the whole second tips block instead of showing an empty box.
        String tTwo = buildTipsTwo();
        if (StringUtils.isEmpty(tTwo)) {
            tipsTwoLayout.setVisibility(View.GONE);
        } else {
            tipsTwoLayout.setVisibility(View.VISIBLE);
            // 第二段提示
            tipsTwo.setText(Html.fromHtml(tTwo));
        }
    }

    /**
     * Uses only the first group of type "1". Each entry puts a grey subtitle and a space before
     * highlighted content, then a break. Only the text from the last break onward is cut, so
     * (S1,C1),(S2,C2) become two lines with no trailing break.
     */
    private String buildTipsOne() {
        StringBuffer buffer = new StringBuffer();
        if (tips != null) {
            for (Tips t : tips) {
                if (t.getTipType().equals("1")) {
                    for(Content content : t.getContents()){
                        // 校验数据有效性
                        if (!StringUtils.isEmpty(content.getSubTitle())) {
                            buffer.append("<font color='#454E52'>")
                                    .append(content.getSubTitle())
                                    .append("</font>")
                                    .append(" ");
                        }
                        if (!StringUtils.isEmpty(content.getContent())) {
                            buffer.append("<font color='#2FBAD6'>")
                                    .append(content.getContent())
                                    .append("</font>")
                                    .append("<br />");
                        } else {
                            buffer.append("<br />");
                        }
                    }
                    break;
                }
            }
        }
        int pos = buffer.lastIndexOf("<br />");
        if (pos >= 0) {
            buffer.delete(pos, buffer.length());
        }
        return buffer.toString();
    }

    /**
     * Uses only the first group of type "2". The subtitle gets its own line and content is
     * followed by two breaks. Trimming removes just the final break, so a single (S,C) entry still
     * ends with one break after C.
     */
    private String buildTipsTwo() {
        StringBuffer buffer = new StringBuffer();
        if (tips != null) {
            for (Tips t : tips) {
                if (t.getTipType().equals("2")) {
                    for(Content content : t.getContents()){
                        // 校验数据有效性
                        if (!StringUtils.isEmpty(content.getSubTitle())) {
                            buffer.append("<font color='#454E52'>")
                                    .append(content.getSubTitle())
                                    .append("</font>")
                                    .append("<br />");
                        }
                        if (!StringUtils.isEmpty(content.getContent())) {
                            buffer.append("<font color='#2FBAD6'>")
                                    .append(content.getContent())
                                    .append("</font>")
                                    .append("<br /><br />");
                        } else {
                            buffer.append("<br />");
                        }
                    }
                    break;
                }
            }
        }
        int pos = buffer.lastIndexOf("<br />");
        if (pos >= 0) {
            buffer.delete(pos, buffer.length());
        }
        return buffer.toString();
    }
}
