/*
 * Runs the Alipay payment screen. start3 launches this activity for a result with request code
 * 10021. onCreate fills the embedded ExternalFragment from a PayInfoData or a PayInfoDataNew
 * extra, and the fragment's button then calls pay. pay hands the signed order string to the SDK's
 * PayTask on a worker thread, which posts the raw result to the handler. The handler turns status
 * 9000 into the flag "success" and 8000 into "waiting", returns that flag in the launching intent
 * and finishes, and the caller decodes it with parsePayResult.
 */
package com.prirator.thirdparty.com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.prirator.mm.entity.PayInfoDataNew;
import com.prirator.mm.entity.paybean.PayInfoData;
import com.prirator.mm_baseevent.R;

/**
 * 支付宝支付接口调用类
 */
public class AlipayActivity extends FragmentActivity {

    /**
     * The launching intent is reused as the result intent, so the PayInfoDataNew extra it arrived
     * with goes back to the caller along with the flag.
     */
    private Intent intent;
    private ExternalFragment externalFragment;
    /**
     * Public so that ExternalFragment can read it in onActivityCreated, which runs after onCreate
     * has set it.
     */
    public String totalFee;

    /**
     * Starts as "failed" and is changed only by the handler; the failure branch sends no result at
     * all.
     */
    private String payResult = "failed";

    private PayInfoData payInfo = null;
    private PayInfoDataNew payInfoNew = null;

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages from
     * the worker threads are handled on that thread's looper, where touching the UI is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 1 carries the raw result string from PayTask.pay.
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);
                // 获取交易状态码,具体状态代码请参看文档
                payResult.parse();
                // 获取同步返回的交易状态码,具体状态代码请参看文档
                // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(AlipayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    AlipayActivity.this.payResult = "success";
                    intent.putExtra("payResultFlag", AlipayActivity.this.payResult);
                    AlipayActivity.this.setResult(RESULT_OK, intent);
                    AlipayActivity.this.finish();
                } else {
                    // 交易取消或者交易失败，都可以认为没有支付或者支付失败
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(AlipayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        AlipayActivity.this.payResult = "waiting";
                        intent.putExtra("payResultFlag", AlipayActivity.this.payResult);
                        AlipayActivity.this.setResult(RESULT_OK, intent);
                        AlipayActivity.this.finish();
                    } else {
                        // This branch never calls setResult, so the caller sees RESULT_CANCELED
                        // and parsePayResult returns null.
                        Toast.makeText(AlipayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        AlipayActivity.this.finish();
                    }
                }
                break;
            }
            // Message 2 carries the Boolean from check, shown in the toast as text.
            case 2: {
                Toast.makeText(AlipayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
            }
        }
    };
    /**
     * for Fragment or Activity
     *
     * @param obj
     * @param payInfoDataNew
     */
    public static void start3(Object obj, PayInfoDataNew payInfoDataNew) {
        // Passing a Fragment sends the result to that fragment's onActivityResult. Any other
        // object, or a fragment whose getActivity is null, launches nothing.
        Activity objAct = null;
        Fragment fragment = null;
        if (obj instanceof Fragment) {
            fragment = (Fragment) obj;
            objAct = fragment.getActivity();
        } else if (obj instanceof Activity) {
            objAct = (Activity) obj;
        }
        if (objAct != null) {
            Intent intent = new Intent(objAct, AlipayActivity.class);
            intent.putExtra("PayInfoDataNew", payInfoDataNew);
            if (fragment != null) {
                // The request code 10021 must match the one parsePayResult checks.
                fragment.startActivityForResult(intent, 10021);
            } else {
                objAct.startActivityForResult(intent, 10021);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);
        intent = getIntent();
        // setContentView must run first, because the fragment comes from the pay_main layout and
        // showBody and showOrderId write into its views.
        externalFragment = (ExternalFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (intent.hasExtra("PayInfoData")) {
            payInfo = (PayInfoData) intent.getSerializableExtra("PayInfoData");
            showBody(payInfo.getData().getRspData().getAlipay().getBody());
            showOrderId(payInfo.getRcptStreamNo());
            totalFee = payInfo.getData().getRspData().getAlipay().getTotal_fee();
        }
        // This is checked after PayInfoData, so when both extras exist the new-format values
        // replace the old ones on screen and in totalFee.
        if (intent.hasExtra("PayInfoDataNew")) {
            payInfoNew = (PayInfoDataNew) intent.getSerializableExtra("PayInfoDataNew");
            showBody(payInfoNew.getBody());
            showOrderId(payInfoNew.getOrderId());
            totalFee = payInfoNew.getTotal_fee();
        }

    }

    /**
     * 设置body的值
     *
     * @param body
     */
    private void showBody(String body) {
        externalFragment.setSubject(body);
    }

    /**
     * 设置订单流水号
     *
     * @param orderId
     */
    private void showOrderId(String orderId) {
        externalFragment.setDescription(orderId);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay() {
        // payInfo takes precedence over payInfoNew; if neither is set, null is passed to the SDK.
        final String signStr;
        if (payInfo != null) {
            signStr = payInfo.getData().getRspData().getAlipay().getSignStr();
        } else if (payInfoNew != null) {
            signStr = payInfoNew.getSignStr();
        } else {
            signStr = null;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(AlipayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(signStr);

                // The result reaches the UI only through the handler, because this code runs on
                // the worker thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Takes a View, as a click handler does. It calls PayTask.a on a worker thread and shows the
     * boolean it returns through message 2.
     */
    public void check(View v) {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(AlipayActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.a();

                Message msg = new Message();
                msg.what = 2;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * For the caller's onActivityResult: the result is null unless the request code is 10021, the
     * result is RESULT_OK and the flag is present. With the flag "success" it returns the
     * PayInfoDataNew echoed back in the intent. With "waiting" it returns a new, empty
     * PayInfoDataNew. So a pending payment gives an empty object, and a failure or cancel gives
     * null.
     */
    public static PayInfoDataNew parsePayResult(int requestCode, int resultCode, Intent data) {
        PayInfoDataNew payInfo = null;
        if (requestCode == 10021 && resultCode == Activity.RESULT_OK
                && data != null && data.hasExtra("payResultFlag")) {
            String payResultFlag = data.getStringExtra("payResultFlag");
            payInfo = (PayInfoDataNew) data.getSerializableExtra("PayInfoDataNew");
            if (!payResultFlag.equals("success")) {
                payInfo = new PayInfoDataNew();
            }
        }
        return payInfo;
    }
}
