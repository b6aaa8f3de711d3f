/*
 * Shows one hospital's portal page: a banner sized to the screen, the address, two groups of
 * feature buttons laid out in rows, and the favourite state, which it passes to whichever host
 * activity holds it. onCreateView builds the view once, since the instance is retained. It then
 * loads the button lists from mLogicEvent and, when a hospital code is set, fetches the hospital
 * detail. Both outcomes of that fetch end in showHospitalDetail, which is the only path that draws
 * the buttons. The favourite flag collected is shared by the status query, the toggle and
 * updateActivityState, so setHospitalCode must be called before the view is created.
 */
package com.prirator.mm.module.fragment.maintabchildfrag;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.HosWebsiteItem;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.hosdata.DataReceiver;
import com.prirator.mm.entity.hosdata.DataRspReceiver;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosdata.HosDetail;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.HosWebsiteActivity;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

public class HosWebsiteFragment extends BasicFragment {

    @ViewInject(R.id.hos_website_banner_img)
    private ImageView bannerImage;
    @ViewInject(R.id.hos_website_address)
    private TextView addressView;
    @ViewInject(R.id.hos_website_main_ll)
    private LinearLayout mainLayout;

    /**
     * Null until the detail request succeeds; the banner URL and the hospital name passed to
     * launched activities fall back to an empty string while it is null.
     */
    private HosDetail hosDetail;
    private String hospitalCode;
    private List<HosWebsiteItem> primaryItems;
    private List<HosWebsiteItem> secondaryItems;
    private View rootView;
    /**
     * Filled from the detail's phone field split on '|'; it stays null until detail arrives, so
     * the call button does nothing before then.
     */
    private String[] phoneNumbers;
    /**
     * Becomes true only when a favourite query reaches its success callback; onActivityResult uses
     * it to choose between querying again and toggling.
     */
    private boolean dataLoaded = false;
    //该医院是否收藏
    private boolean collected = false;

    /**
     * Buttons per row, read by the modulo test in addItemRows.
     */
    private int columnCount = 2;

    public static HosWebsiteFragment newInstance() {
        HosWebsiteFragment fragment = new HosWebsiteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so fields such as rootView, hosDetail and collected survive
        // the activity being recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and injection happen only the first time; later calls reuse the retained view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hos_website, null);
            ViewUtils.inject(this, rootView);
        }
        // A reused view may still be attached to the previous container, and Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        adjustBannerHeight();
        loadItems();
        // Without an active user no query is sent, and the host icon is set straight from the
        // current collected value, which starts as false.
        if(mLoginEvent.isUserActive()){
            queryCollectStatus();
        }else{
            updateActivityState();
        }
        return rootView;
    }

    /**
     * 更新宿主页面的收藏按钮状态
     */
    private void updateActivityState() {
        // Only the two known host types are updated; a detached fragment or any other host gets
        // nothing.
        if (getActivity() != null) {
            if (getActivity() instanceof HosWebsiteActivity) {
                ((HosWebsiteActivity)getActivity()).updateFavoriteIcon(collected);
            } else if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity)getActivity()).setFavourite(collected);
            }
        }
    }

    /**
     * 切换收藏状态
     */
    public void toggleCollection() {
        // Sends flag "2" when already collected and "1" otherwise; the success callback maps "1"
        // to collected=true and any other flag to false, so each successful call flips the state.
        updateCollection("1", collected ? "2" : "1", hospitalCode);
    }

    /**
     * 查询用户收藏医院信息
     */
    private void queryCollectStatus() {
        ApiRequests apiReq = new ApiRequests();
        mHttpEvent.send(apiReq.searchMyHosFavorite(mLoginEvent.getCurrentUser().getIdNo(),
                mLoginEvent.getCurrentUser().getSessionId()), DataReceiver.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(final Object response, final int resultStatus, final String message) {
                // Matching compares the trimmed server code with hospitalCode exactly, and this
                // loop only ever sets collected to true, never back to false.
                if (resultStatus == 1) {
                    if (((DataReceiver)response).getBody() != null) {
                        List<Hos> hospitalList = JsonUtil.parseList((DataReceiver)response, Hos.class);
                        if (hospitalList != null && hospitalList.size() > 0) {
                            for (Hos hos : hospitalList) {
                                if (hos.getHospitalCode().trim().equals(hospitalCode)) {
                                    collected = true;
                                }
                            }
                        }
                    }
                }
                // Set whatever resultStatus is, but not in onOtherFailure, so after a failed query
                // the next 999/99 result queries again instead of toggling.
                dataLoaded = true;
                updateActivityState();
            }

            @Override
            protected void onOtherFailure(final HttpException error, final String msg) {
                updateActivityState();
            }
        });
    }

    /**
     * 添加或取消收藏
     */
    private void updateCollection(String type, final String flag, String id) {
        ApiRequests apiRequests = new ApiRequests();
        mHttpEvent.send(
                apiRequests.operateMyFavorite(id, "", "", mLoginEvent.getCurrentUser().getIdNo(), type, flag, mLoginEvent
                        .getCurrentUser().getSessionId()), NullResult.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(final Object response, final int resultStatus, final String message) {
                // A non-1 status shows the server's message and leaves collected unchanged; a
                // network failure only shows the generic error toast.
                if (resultStatus == 1) {
                    if (flag.equals("1")) {
                        d.a(MmApplication.getInstance(), "添加收藏成功！");
                        collected = true;
                    } else {
                        d.a(MmApplication.getInstance(), "取消收藏成功！");
                        collected = false;
                    }
                    updateActivityState();
                } else {
                    d.a(MmApplication.getInstance(), message);
                }
            }

            @Override
            protected void onOtherFailure(final HttpException error, final String msg) {
                d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }

    /**
     * Must be called before onCreateView, because loadItems and queryCollectStatus read the code
     * there.
     */
    public void setHospitalCode(String code) {
        this.hospitalCode = code;
    }

    /**
     * 初始化并显示医院网站各button
     */
    private void loadItems() {
        // Old lists are cleared, then replaced by the map entries keyed 0 (main group) and 1
        // (inpatient group); a missing key yields null, which renderItems skips.
        if (primaryItems != null) {
            primaryItems.clear();
        }
        if (secondaryItems != null) {
            secondaryItems.clear();
        }
        Map<Integer, List<HosWebsiteItem>> result = mLogicEvent.getWebsiteItems(hospitalCode);
        primaryItems = result.get(0);
        secondaryItems = result.get(1);

        // Buttons are drawn only from showHospitalDetail, so with an empty code nothing beyond the
        // inflated layout is rendered.
        if (!StringUtils.isEmpty(hospitalCode)) {
            requestHospitalDetail();
        }
    }

    /**
     * 显示医院详情
     */
    private void showHospitalDetail() {
        // Views are built with the activity as context, so a detached fragment skips all
        // rendering.
        if (getActivity() != null) {
            if (hosDetail != null && bannerImage != null) {
                addressView.setText(hosDetail.getHospitalAddress());
                // split takes a regular expression, so the pipe is escaped; for example
                // "0101|0102" gives two entries and the call button uses the first.
                phoneNumbers = hosDetail.getHospitalPhone().trim().split("\\|");
            }
            // With no detail, display is called with an empty URL.
            BitmapHelper.createBitmapCacheWithSize(MmApplication.getInstance(), R.drawable.ic_hospital_summary)
                    .display(bannerImage, hosDetail == null ? "" : hosDetail.getHospitalImgUrl());
            renderItems();
        }
    }

    private void requestHospitalDetail() {
        MmApplication.getInstance().showLoadingIfOnline(getActivity());
        ApiRequests apiReq = new ApiRequests();
        mHttpEvent.send(apiReq.searchHospitalDetailNew(hospitalCode), DataRspReceiver.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(final Object response, final int resultStatus, final String message) {
                // Any non-1 status or failure still calls showHospitalDetail, so the buttons
                // appear even when the detail could not be loaded.
                if (resultStatus == 1) {
                    hosDetail = (HosDetail) JsonUtil.parseBody((DataRspReceiver)response, HosDetail.class);
                } else {
                    d.a(MmApplication.getInstance(), message);
                }
                showHospitalDetail();
            }

            @Override
            protected void onOtherFailure(HttpException error, String msg) {
                showHospitalDetail();
                d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }

    /**
     * 渲染两组网站并显示
     */
    private void renderItems() {
        // Cleared first, because each view creation fetches the detail again and would otherwise
        // stack duplicate rows.
        mainLayout.removeAllViews();
        // primary
        if (primaryItems != null && primaryItems.size() != 0) {
            addItemRows(primaryItems);
        }
        // secondary
        if (secondaryItems != null && secondaryItems.size() != 0) {
            // The section header is added only when the second group has at least one item.
            addHospitalizedHeader();
            addItemRows(secondaryItems);
        }
    }

    /**
     * 添加网站button，每行columnCount个
     */
    private void addItemRows(List<HosWebsiteItem> items) {
        LinearLayout layout = null;
        LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With columnCount 2 and items a, b, c: i=0 gives 1%2=1, so a new row holds a; i=1 gives
        // 2%2=0, so b joins that row; i=2 gives 3%2=1, so c starts a row alone.
        for (int i = 0; i < items.size(); i++) {
            HosWebsiteItem item = items.get(i);
            if ((i + 1) % columnCount != 0) {
                layout = new LinearLayout(getActivity());
                layout.addView(createItemView(item));
                layout.setLayoutParams(mainLayoutParam);
                mainLayout.addView(layout);
            } else {
                layout.addView(createItemView(item));
            }
        }
    }

    /**
     * 返回一个网站button
     */
    private RelativeLayout createItemView(final HosWebsiteItem item) {
        // Zero width with weight 1 makes buttons in a row share its width equally; a lone last
        // button, such as c above, fills its whole row.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        weight.weight = 1;
        RelativeLayout itemLayout = new RelativeLayout(getActivity());
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(item.getIconId());
        RelativeLayout.LayoutParams iconLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(iconLayoutParam);
        // Generated ids let the title and description use RIGHT_OF and ALIGN_BOTTOM rules that
        // point at their siblings.
        icon.setId(StringUtils.generateViewId());

        TextView title = new TextView(getActivity());
        title.setText(item.getTitle());
        title.setTextColor(getResources().getColor(R.color.dark_tx_color));
        title.setTextSize(20);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.setMargins(StringUtils.dip2px(getActivity(), 10), 0, 0, 0);
        titleParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleParam);
        title.setId(StringUtils.generateViewId());

        TextView descp = new TextView(getActivity());
        descp.setText(item.getSubDescp());
        descp.setTextColor(getResources().getColor(R.color.normal_tx_color));
        descp.setTextSize(11);
        RelativeLayout.LayoutParams descpParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descpParam.addRule(RelativeLayout.RIGHT_OF, title.getId());
        descpParam.addRule(RelativeLayout.ALIGN_BOTTOM, title.getId());
        descp.setSingleLine(true);
        descp.setLayoutParams(descpParam);
        // 副描述只在未开放的功能上显示
        descp.setVisibility(item.isEnable() ? View.INVISIBLE : View.VISIBLE);

        itemLayout.addView(icon);
        itemLayout.addView(title);
        itemLayout.addView(descp);

        int padding = StringUtils.dip2px(getActivity(), 10);
        itemLayout.setPadding(padding, padding, padding, padding);
        itemLayout.setLayoutParams(weight);
        itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getActivity() != null) {
                    // Enabled items start their target activity with the hospital code and name,
                    // adding the URL only when it is non-empty; disabled items show a coming-soon
                    // toast.
                    if (item.isEnable()) {
                        Intent intent = new Intent(getActivity(), item.getIntentClass());
                        intent.putExtra("HOSPITAL_CODE", hospitalCode);
                        intent.putExtra("HOSPITAL_NAME", hosDetail == null ? ""
                                : hosDetail.getHospitalName());
                        if (StringUtils.isEmpty(item.getUrl()) == false) {
                            intent.putExtra("HTML_URL", item.getUrl());
                        }
                        getActivity().startActivity(intent);
                    } else {
                        d.a(getActivity(), "敬请期待");
                    }
                }
            }
        });
        return itemLayout;
    }

    /**
     * Adds a full-width text header with a top margin, separating the inpatient group from the
     * rows above it.
     */
    private void addHospitalizedHeader() {
        TextView header = new TextView(getActivity());
        header.setText("住院");
        header.setTextSize(18);
        header.setTextColor(getResources().getColor(R.color.normal_tx_color));
        int padding = StringUtils.dip2px(getActivity(), 10);
        header.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(0, StringUtils.dip2px(getActivity(), 10), 0, 0);
        header.setLayoutParams(layoutParam);
        header.setBackgroundColor(getResources().getColor(R.color.white));
        mainLayout.addView(header);
    }

    private void adjustBannerHeight() {
        int screenWidth = StringUtils.getScreenWidth(getActivity());
        // Height is width / 2.5, so a 1080 px screen gives a 432 px banner.
        float realHeight = screenWidth / 2.5f;
        ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
        layoutParams.height = (int)realHeight;
        bannerImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The address click asks the host to start location, passing that host's own dispatcher and
     * its own request value; the call click toasts the first phone number.
     */
    @OnClick({R.id.hos_website_address, R.id.hos_website_call})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.hos_website_address:
                if (getActivity() instanceof MainTabActivity) {
                    Log.d("aaa", "MainTabActivity startLocFunc");
                    ((MainTabActivity)getActivity()).startLocation(
                            ((MainTabActivity)getActivity()).eventDispatcher, 10);
                } else if (getActivity() instanceof HosWebsiteActivity) {
                    Log.d("aaa", "HosWebsiteActivity startLocFunc");
                    ((HosWebsiteActivity)getActivity()).startLocation(
                            ((HosWebsiteActivity)getActivity()).dispatcher, 9);
                }
                break;
            case R.id.hos_website_call:
                if (phoneNumbers != null) {
                    mIntentEvent.showToast(getActivity(), phoneNumbers[0].toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 999 for request 99 is handled: before any successful favourite query it
        // queries the status, and afterwards it toggles the favourite.
        if (resultCode == 999) {
            switch (requestCode) {
                case 99:
                    if (!dataLoaded) {
                        queryCollectStatus();
                    } else {
                        toggleCollection();
                    }
                    break;
            }
        }
    }
}
