/*
 * Shows whether the current user's card is active, using a server lookup by the user's ID number.
 * onCreateView reuses one retained root view, prepares a hidden no-data footer, asks the hosting
 * MyYiBaoActivity to update its title, then calls loadCardInfo. The callback picks one of three
 * screens: the active-card layout, the inactive layout with activation steps, or the no-data view.
 * The overridden hideNoData and showNoData keep mainLayout visible exactly when the footer is
 * hidden.
 */
package com.prirator.mm.module.fragment.yibao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.YiBaoCard;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MyYiBaoActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AuthFragment extends BasicFragment {

    @ViewInject(R.id.auth_tip_top_tx)
    private TextView topTipText;

    @ViewInject(R.id.auth_tip_bot_tx)
    private TextView bottomTipText;

    @ViewInject(R.id.auth_card_img)
    private ImageView cardImage;

    @ViewInject(R.id.auth_main_ll)
    private LinearLayout mainLayout;

    @ViewInject(R.id.view_no_data)
    private View noDataView;

    private View rootView;

    public static AuthFragment newInstance() {
        AuthFragment fragment = new AuthFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps rootView and the injected fields across configuration
        // changes, so onCreateView can return the same view tree.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation and injection happen once; later calls reuse the existing tree and its
        // injected fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_auth, null);
            ViewUtils.inject(this, rootView);
        }

        // A reused rootView can still be attached to an earlier container, and adding a view that
        // already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // The footer is set up before loading so the callbacks can show it, and it starts hidden.
        initErrorTip(ErrorTips.Type.DEFAULT_NO_DATA);
        initFooterChildView(noDataView);
        super.hideNoData();
        ((MyYiBaoActivity) getActivity()).setTitleText(true);

        // Runs on every onCreateView, so the card state is fetched again each time the view is
        // shown.
        loadCardInfo();

        return rootView;
    }

    private void loadCardInfo() {
        MmApplication.getInstance().showLoadingIfOnline(getActivity());
        mHttpEvent.send(
                new ApiRequests().getUserYbInfo(mLoginEvent.getCurrentUser().getIdNo()), YiBaoCard.class, new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(Object obj, int statusCode, String msg) {
                        // Status 1 counts as active only when obj is non-null and its toString()
                        // is not blank. Status 2 shows the inactive layout plus the server
                        // message. Any other status replaces the content with the no-data view.
                        if (statusCode == 1) {
                            hideNoData();
                            YiBaoCard card = (YiBaoCard) obj;
                            setAuthState(obj != null && !StringUtils.isEmpty(card.toString().trim()));
                        } else if (statusCode == 2) {
                            hideNoData();
                            setAuthState(false);
                            d.a(getActivity(), msg);
                        } else {
                            showNoData(errorTip);
                            d.a(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onOtherFailure(HttpException exception, String msg) {
                        // A transport failure hides the content and shows the generic
                        // network-error string rather than a server message.
                        showNoData(errorTip);
                        MmApplication.getInstance().showToast(MmApplication.getInstance().getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                    }
                }
        );
    }

    @Override
    protected void hideNoData() {
        super.hideNoData();
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showNoData(ErrorTips errorTips) {
        super.showNoData(errorTips);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * true hides the top tip and shows the active image with a one-line hospital note. false shows
     * the tip and the inactive image with three activation steps.
     */
    private void setAuthState(boolean isAuth) {
        topTipText.setVisibility(isAuth ? View.GONE : View.VISIBLE);
        cardImage.setImageResource(isAuth ? R.drawable.icon_yibao_card_active : R.drawable.icon_yibao_card_unactive);
        bottomTipText.setText(isAuth
                ? "1、目前支持医院有：南京市高淳人民医院。"
                : "1、若需要开通缴费、支付等功能需要至线下医院进行激活；\n" +
                "2、带好本人身份证、社会保障卡到医院进行激活；\n" +
                "3、目前支持医院有：南京市高淳人民医院。");
    }
}
