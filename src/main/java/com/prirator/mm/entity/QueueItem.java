/*
 * Holds one expert's queue status as strings and builds display text from them. getMExpertTitle,
 * getCurrentClinic and getTheque each recompute their text from the raw fields on every call and
 * store it in a field that has no setter. Those fields therefore hold only the last computed
 * value, and the raw setters are the only real inputs.
 */
package com.prirator.mm.entity;

import com.prirator.mm.common.util.StringUtils;

/**
 * {@link QueueItem}专家信息
 */

public class QueueItem {
    private String expertName;//专家名称
    private String expertTitle;//医生职称

    private String position;// 用户截取地名
    private String firstOderNo;
    private String currentNo;//当前数据返回
    private String waitNo;//等待就诊人数
    private String refreshTime;//刷新时间
    private String currentClinic;//返回就诊信息
    private String mExpertTitle;//封装后的doctor的title的值
    private String theque;//封装后的waitNo的值
    private String imgUrl;//返回的图象URL
    private String registerData;//挂号的时间
    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getExpertTitle() {
        return expertTitle;
    }

    public void setExpertTitle(String expertTitle) {
        this.expertTitle = expertTitle;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getFirstOderNo() {
        return firstOderNo;
    }

    public void setFirstOderNo(String firstOderNo) {
        this.firstOderNo = firstOderNo;
    }

    public String getCurrentNo() {
        return currentNo;
    }

    public void setCurrentNo(String currentNo) {
        this.currentNo = currentNo;
    }

    public String getWaitNo() {
        return waitNo;
    }

    public void setWaitNo(String waitNo) {
        this.waitNo = waitNo;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * Returns expertTitle, or "" whenever StringUtils.isEmpty reports it empty. The field only
     * caches the last result.
     */
    public String getMExpertTitle() {
        if (!StringUtils.isEmpty(getExpertTitle())){//判断是否为空
            mExpertTitle = getExpertTitle();
        }else{
            mExpertTitle = "";
        }
        return mExpertTitle;
    }

    /**
     * A firstOderNo of "0", after trimming spaces, gives the idle-doctor text. Any other value
     * becomes "<value>号正在就诊", so "12" gives "12号正在就诊". firstOderNo must be set before this runs,
     * because trim is called on it.
     */
    public String getCurrentClinic() {
        if(getFirstOderNo().trim().equals("0")){
            currentClinic = "当前医生空闲";
        }else{
            currentClinic = getFirstOderNo()+"号正在就诊";
        }
        return currentClinic;
    }

    /**
     * waitNo is appended unchanged, so "5" gives "候诊人数:5", and a null waitNo is appended as the
     * text "null".
     */
    public String getTheque() {
        theque = "候诊人数:"+getWaitNo();
        return theque;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRegisterData() {
        return registerData;
    }

    public void setRegisterData(String registerData) {
        this.registerData = registerData;
    }
}
