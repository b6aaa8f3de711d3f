/*
 * Fills the inherited empty-state fields of ErrorTips from a Type value chosen by the caller.
 * Those fields are the image resource, title, description and refresh-button flag. Each case
 * overwrites only the fields it names, so anything a case leaves out keeps the value the ErrorTips
 * constructor gave it. Several cases reuse the same image, and every listed case turns the refresh
 * button off.
 */
package com.prirator.mm.common.util;

import android.annotation.SuppressLint;

import com.prirator.medical.R;
import com.prirator.mm.entity.ErrorTips;

/**
 * 错误提示
 */
@SuppressLint("ParcelCreator")
public class ErrorTipsNj extends ErrorTips {

    /**
     * 
     * @param type 类型
     */
    public ErrorTipsNj(Type type) {
        super();
        // type must not be null, because a switch on a null enum throws NullPointerException.
        switch (type) {
            case NET_ERROR:
                errorImgResId = R.drawable.no_data_net_error;
                errorTipTitle = "断网啦！";
                errorTipDescp = "吓尿小康了，要不您刷新试试？";
                errorTipRefreshBtn = false;
                break;
            // This case sets no description, so errorTipDescp keeps the superclass value.
            case PAY_INFO_NULL:
                errorImgResId = R.drawable.no_data_pay_info;
                errorTipTitle = "没有缴费信息";
                errorTipRefreshBtn = false;
                break;
            case REG_INFO_NULL:
                errorImgResId = R.drawable.no_data_reg_info;
                errorTipTitle = "没有挂号信息";
                errorTipDescp = "您可以去首页-预约挂号-选择医生挂号";
                errorTipRefreshBtn = false;
                break;
            case REG_FAILED:
                errorImgResId = R.drawable.no_data_reg_failed;
                errorTipTitle = "挂号失败";
                errorTipDescp = "肯定是姿势不对，试试换个姿势重新挂号";
                errorTipRefreshBtn = false;
                break;
            // Both report cases reuse the registration image; only their titles and descriptions
            // tell them apart.
            case REPORT_INFO_NULL:
                errorImgResId = R.drawable.no_data_reg_info;
                errorTipTitle = "没有报告单";
                errorTipDescp = "抱歉，您还没有报告单";
                errorTipRefreshBtn = false;
                break;
            case REPORT_SEARCH_INFO_NULL:
                errorImgResId = R.drawable.no_data_reg_info;
                errorTipTitle = "未查到报告单";
                errorTipDescp = "哇哦！您的报告肯定还没出来，再等等吧";
                errorTipRefreshBtn = false;
                break;
            case SEARCH_INFO_NULL:
                errorImgResId = R.drawable.no_data_search_info;
                errorTipTitle = "";
                errorTipDescp = "抱歉，没有找到相关内容";
                errorTipRefreshBtn = false;
                break;
            case CASE_INFO_NULL:
                errorImgResId = R.drawable.no_data_medi_info;
                errorTipTitle = "没有病历";
                errorTipDescp = "您可以点击右上角的“+”添加新病历";
                errorTipRefreshBtn = false;
                break;
            case FAVOURITE_INFO_NULL:
                errorImgResId = R.drawable.no_data_reg_info;
                errorTipTitle = "没有收藏内容";
                errorTipDescp = "您还没有收藏任何医生哦";
                errorTipRefreshBtn = false;
                break;
            case DEFAULT_NO_DATA:
                errorImgResId = R.drawable.no_data_reg_info;
                errorTipTitle = "暂无内容";
                errorTipDescp = "";
                errorTipRefreshBtn = false;
                break;
            // The queue case shares the search image with SEARCH_INFO_NULL.
            case SEARCH_QUEUE_NULL:
                errorImgResId = R.drawable.no_data_search_info;
                errorTipTitle = "未查询到您的排队信息";
                errorTipDescp = "";
                errorTipRefreshBtn = false;
                break;
            case MEDICINE_INFO_NULL:
                errorImgResId = R.drawable.no_data_medi_info;
                errorTipTitle = "目前没有任何药物信息";
                errorTipDescp = "点击右上角“+”增加一个吧";
                errorTipRefreshBtn = false;
                break;
            // CHOOSE_MED reuses the payment image, the same one PAY_INFO_NULL uses.
            case CHOOSE_MED:
                errorImgResId = R.drawable.no_data_pay_info;
                errorTipTitle = "未查到药品信息";
                errorTipDescp = "";
                errorTipRefreshBtn = false;
                break;
            // Any Type value without a case here leaves all four fields at the superclass values.
            default:
                break;
        }
    }
}
