/*
 * Shows a pay-query result list in PaywillFragment when the query type is 0 (unpaid) or in
 * PayedFragment otherwise, and re-runs the same query when reload is called. launch hands the
 * first result list over through a static field and the query parameters through extras; onCreate
 * takes both and builds only the one fragment that matches the type. reload sends the request
 * again, passes the new list to that fragment and ends its refresh state in both callbacks, while
 * the requesting flag keeps a second request from starting while one is in flight.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.entity.paybean.PayCostBean;
import com.prirator.mm.entity.paybean.PayCostDetailForDisplay;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.PayedFragment;
import com.prirator.mm.module.fragment.PaywillFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

/**
 * 缴费查询结果
 */
public class PayQueryCostResultActivity extends BasicActivity implements
        View.OnClickListener {
    /**
     * Handoff slot between launch and onCreate; each launch overwrites it and onCreate clears it
     * after taking the list.
     */
    private static List<PayCostDetailForDisplay> pendingCostList;

    private List<PayCostDetailForDisplay> costList;

    private PaywillFragment unpaidFragment;
    private PayedFragment paidFragment;

    private String hosCode="", idNo="", cardNo="", cardNoType="";
    private int queryType = 0; //查询条件 0：待缴费查询 其他：缴费记录查询

    public boolean loading = false;

    private boolean requesting = false; //请求加载中...

    /**
     * 显示查询结果
     * @param pendingCosts 查询结果
     * @param hosCode 医院代码
     * @param idNo 就诊人证件号码
     * @param cardNo 就诊卡号
     * @param cardNoType 就诊卡类型
     * @param queryType 待缴费还是已缴费，0:待缴费 其他:已缴费
     */
    public static void launch(Context context,
                              List<PayCostDetailForDisplay> pendingCosts, String hosCode, String idNo,
                              String cardNo,String cardNoType, int queryType) {
        Intent intent = new Intent(context, PayQueryCostResultActivity.class);
        // The list is not put in the intent; it is stored statically and picked up by the new
        // activity's onCreate.
        pendingCostList = pendingCosts;
        intent.putExtra("hosCode", hosCode);
        intent.putExtra("idNO", idNo);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("cardNoType", cardNoType);
        intent.putExtra("type", queryType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        costList = pendingCostList;
        // Cleared so the static field stops holding the list once this activity has taken it.
        pendingCostList = null;
        // Keys here must match those written in launch, including the "idNO" spelling.
        hosCode = getIntent().getStringExtra("hosCode");
        idNo = getIntent().getStringExtra("idNO");
        cardNo = getIntent().getStringExtra("cardNo");
        cardNoType = getIntent().getStringExtra("cardNoType");
        queryType = getIntent().getIntExtra("type", 0);

        setContentView(R.layout.activity_payquery_result);
        super.initTitleBar();
        titleText.setText("查询结果");
        backButton.setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only one fragment is created, so unpaidFragment stays null for paid queries and
        // paidFragment for unpaid ones; every later use branches on queryType the same way.
        if(0==queryType){
            unpaidFragment = PaywillFragment.newInstance("", costList);
            transaction.replace(R.id.fragment, unpaidFragment);
        }else{
            paidFragment = PayedFragment.newInstance("", costList);
            transaction.replace(R.id.fragment, paidFragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void reload(final boolean finishOnly) {
        // While a request is running, every call is ignored, finishOnly ones included. finishOnly
        // only ends the fragment's refresh and sends no request.
        if (requesting) return;
        if (finishOnly) {
            if (queryType == 0) {
                unpaidFragment.finishRefresh();
            }else{
                paidFragment.finishRefresh();
            }
            return;
        }
        // Set before sending and reset in both callbacks, after the fragment's refresh has been
        // ended.
        requesting = true;

        ApiRequests.ApiRequest request;
        if (queryType == 0) {
        request = new ApiRequests().getPrenosInfo(hosCode, "", idNo, cardNo,cardNoType, queryType+"",
                userSession.getCurrentUser().getSessionId());
        }
        else {
            request = new ApiRequests().getHasPayPrenos(hosCode, "", idNo, cardNo,cardNoType, queryType+"",
                    userSession.getCurrentUser().getSessionId());
        }
        eventBuilder2.send(request, PayCostBean.class, new LoginStatusCallback() {
            @Override protected void onOtherSuccess(Object object, int resultCode, String resultContent) {
                if (resultCode == 1) {
                    PayCostBean payCostBean = (PayCostBean) object;
                    if(queryType == 0){
                        executeUnpaidResult(payCostBean);
                    }else{
                        executePaidResult(payCostBean);
                    }
                }
                else {
                    d.a(PayQueryCostResultActivity.this, resultContent);
                }
                // The refresh ends whether or not the result code was 1.
                if(0==queryType){
                    unpaidFragment.finishRefresh();
                }else{
                    paidFragment.finishRefresh();
                }
                requesting = false;
            }

            @Override protected void onOtherFailure(HttpException error, String msg) {
                d.a(PayQueryCostResultActivity.this, msg);
                if(0==queryType){
                    unpaidFragment.finishRefresh();
                }else{
                    paidFragment.finishRefresh();
                }
                requesting = false;
            }
        });
    }

   /**已缴费结果处理*/
    private void executePaidResult(PayCostBean payBean) {
       List<PayCostDetailForDisplay> payCostDetails =  payBean.getPaymentBody();
          // Called only when queryType is not 0, which is the only case in which paidFragment was
          // created.
          paidFragment.setPayList(payCostDetails);
    }

  /**待缴费结果处理*/
    private void executeUnpaidResult(PayCostBean payBean) {
        List<PayCostDetailForDisplay> payCostDetails = payBean.getUnPaymentBody();
            unpaidFragment.setUnpaidList(payCostDetails);
    }
}
