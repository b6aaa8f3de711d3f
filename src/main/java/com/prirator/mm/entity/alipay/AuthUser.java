/*
 * Serializable holder for an Alipay-authorized user's ids, name, id number and phone, plus an
 * account-exists flag; every field starts as an empty string and there is no logic.
 */
package com.prirator.mm.entity.alipay;

import java.io.Serializable;

/**
 * 支付宝授权用户
 */
public class AuthUser implements Serializable {

    /**
     * Fixed version keeps serialized copies readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 8514926420581301157L;

    private String uid = "";// 支付宝用户号
    private String userIdno = "";// 身份证号
    private String userName = "";// 姓名
    private String phone = "";// 手机号
    /**
     * These two ids are plain strings; nothing in this class links them to uid.
     */
    private String openId = "";
    private String authUserId = "";
    /**
     * Kept as a string, not a boolean, so checks must compare with "1"; an empty or any other
     * value does not match.
     */
    private String isAccountExist = "";// "1" 已有账户

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserIdno() {
        return userIdno;
    }

    public void setUserIdno(String userIdno) {
        this.userIdno = userIdno;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAuthUserId() {
        return authUserId;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    /**
     * Returns the raw string unchanged; interpreting it is left to the caller.
     */
    public String getIsAccountExist() {
        return isAccountExist;
    }

    public void setIsAccountExist(String isAccountExist) {
        this.isAccountExist = isAccountExist;
    }
}
