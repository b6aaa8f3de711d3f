/*
 * One entry of the step ranking: rank, ID number, name, nickname, avatar URI, total steps and
 * total distance, all strings that default to "". showTipsTx turns a period code into the label
 * shown with the ranking.
 */
package com.prirator.mm.entity.pedometer;

/**
 * 计步排名
 */
public class PedometerTopRange {

    private String orderNo = ""; // 排名
    private String idNo = ""; // 身份证号
    private String userName = ""; // 用户姓名
    private String nickName = ""; // 昵称
    private String userPortraitUri = ""; // 头像
    /**
     * The rank and totals are text, so sorting or comparing them numerically requires parsing.
     */
    private String totalSteps = ""; // 总步数
    private String totalDistance = ""; // 总步行距离

    /**
     * 排名周期的提示文字：D 今日，W 本周，M 本月
     */
    public String showTipsTx(String periodType) {
        // The literal calls equals, so a null code does not throw. "W" gives 本周 and "M" gives 本月;
        // "D", null or any other value falls through to 今日.
        if ("W".equals(periodType)) {
            return "本周";
        } else if ("M".equals(periodType)) {
            return "本月";
        }
        return "今日";
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPortraitUri() {
        return userPortraitUri;
    }

    public void setUserPortraitUri(String userPortraitUri) {
        this.userPortraitUri = userPortraitUri;
    }

    public String getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(String totalSteps) {
        this.totalSteps = totalSteps;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }
}
