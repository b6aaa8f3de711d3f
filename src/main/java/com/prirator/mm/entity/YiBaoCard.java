/*
 * Holds a social insurance card number with the holder's name and id number, all starting empty,
 * plus a toString that yields the card number.
 */
package com.prirator.mm.entity;

/**
 * 医保卡（社会保障卡）信息
 */
public class YiBaoCard {

    private String cardNo = ""; // 医保卡号
    private String userName = ""; // 姓名
    private String userIdNo = ""; // 身份证号

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIdNo() {
        return userIdNo;
    }

    public void setUserIdNo(String userIdNo) {
        this.userIdNo = userIdNo;
    }

    /**
     * 卡号；未返回卡信息时为空，AuthFragment 以此判断是否已激活
     */
    @Override
    public String toString() {
        // Maps a null card number to an empty string, so toString never returns null.
        return cardNo == null ? "" : cardNo;
    }
}
