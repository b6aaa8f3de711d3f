/*
 * Stores a user account as a database row through the Table annotation, and also lets the object
 * be serialized. Most members are string fields, all starting non-null, with getters and setters.
 * A few methods derive values: getBirthday cuts a date out of idNo, isMan and getPhoneNumber2
 * delegate to Validator, and the two extension getters fall back to new empty objects. Identity is
 * the account number alone.
 */
package com.prirator.mm.entity;

import android.text.TextUtils;

import com.prirator.mm.common.util.Validator;
import com.prirator.mm.db.table.DbEntity;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

@Table(name="User")
public class User extends DbEntity implements Serializable {
    
    public final static String CURRENT_VERSION = "1.0";
    private static final long serialVersionUID = 690839835906959203L;

    /**
     * Every string field starts empty rather than null; equals and hashCode depend on accountNo
     * staying non-null.
     */
    private String name = "";
    private String idNo = "";
    private String phoneNumber = "";
    private String address = "";
    private String whetherActive = "0";
    private String guarderIdNo = "";

    private String sessionId = "";
    private String loginTime = "";
    private String password = "";
    private String freezeTime = "";
    //出期间不能再约,空表示现在可预约
    private String unfreezeTime = "";
    //累计爽约次数
    private String breakContractCount = "";
    //用户角色类型
    private String roleType = "";
    private String accountVersion = "";
    private String accountNo = "";
    //临床版里的用户扩展
    @Transient
    private DoctorUserInfo doctorUserInfo;
    //聊天系统的用户扩展
    @Transient
    private ChatUserInfo chatUserInfo;
    
    public String getAccountNo() {
        return accountNo;
    }
    
    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getIdNo() {
        return idNo;
    }
    
    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
    
    /**
     * Returns an empty string for a null or empty idNo. An id shorter than 18 characters is read
     * as a two-digit year at zero-based characters 6-7 prefixed with 19, month at 8-9 and day at
     * 10-11, so 850312 there gives 1985-03-12. Any longer id takes year 6-9, month 10-11 and day
     * 12-13, so 19850312 there gives the same date. An id shorter than 12 characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public String getBirthday() {
        String idNo = getIdNo();
        if (TextUtils.isEmpty(idNo)) {
            return "";
        } else {
            int len = idNo.length();
            String birthday = null;
            String year;
            if (len < 18) {
                year = "19" + idNo.substring(6, 8);
                String month = idNo.substring(8, 10);
                String day = idNo.substring(10, 12);
                birthday = year + "-" + month + "-" + day;
            } else {
                year = idNo.substring(6, 10);
                String month = idNo.substring(10, 12);
                String day = idNo.substring(12, 14);
                birthday = year + "-" + month + "-" + day;
            }
            return birthday;
        }
    }
    
    /**
     * True only when Validator.isFemaleIdNo returns 0 for idNo; any other return value counts as
     * not male.
     */
    public boolean isMan() {
        return Validator.isFemaleIdNo(idNo) == 0;
    }
    
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public String getPhoneNumber() {
        return phoneNumber;
    }
    
    /**
     * Returns Validator's masked form of phoneNumber for display; the stored number itself stays
     * as set.
     */
    public String getPhoneNumber2() {
        return Validator.maskString(phoneNumber, true);
    }
    
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    public String getGuarderIdNo() {
        return guarderIdNo;
    }
    
    public void setGuarderIdNo(String guarderIdNo) {
        this.guarderIdNo = guarderIdNo;
    }
    
    public String getWhetherActive() {
        return whetherActive;
    }
    
    public void setWhetherActive(String whetherActive) {
        this.whetherActive = whetherActive;
    }
    
    public String getBreakContractCount() {
        return breakContractCount;
    }
    
    public void setBreakContractCount(String breakContractCount) {
        this.breakContractCount = breakContractCount;
    }
    
    public String getFreezeTime() {
        return freezeTime;
    }
    
    public void setFreezeTime(String freezeTime) {
        this.freezeTime = freezeTime;
    }
    
    public String getUnfreezeTime() {
        return unfreezeTime;
    }
    
    public void setUnfreezeTime(String unfreezeTime) {
        this.unfreezeTime = unfreezeTime;
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public String getLoginTime() {
        return loginTime;
    }
    
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * When no chat extension was set, returns a new empty ChatUserInfo on every call without
     * storing it, so changes made to that object are lost; call setChatUserInfo to keep one.
     */
    public ChatUserInfo getChatUserInfo() {
        return chatUserInfo == null ? new ChatUserInfo() : chatUserInfo;
    }
    
    public void setChatUserInfo(ChatUserInfo chatUserInfo) {
        this.chatUserInfo = chatUserInfo;
    }
    
    /**
     * Uses the same fallback as getChatUserInfo: a null field yields a throwaway DoctorUserInfo.
     */
    public DoctorUserInfo getDoctorUserInfo() {
        return doctorUserInfo == null ? new DoctorUserInfo() : doctorUserInfo;
    }
    
    public void setDoctorUserInfo(DoctorUserInfo doctorUserInfo) {
        this.doctorUserInfo = doctorUserInfo;
    }
    
    public String getRoleType() {
        return roleType;
    }
    
    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }
    
    public String getAccountVersion() {
        return accountVersion;
    }
    
    public void setAccountVersion(String accountVersion) {
        this.accountVersion = accountVersion;
    }
    
    /**
     * Two users are equal exactly when their accountNo strings are equal, so two accounts both
     * still at the empty default compare equal. A null accountNo on the other user makes this
     * throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (o instanceof User) {
            User l = (User) o;
            return (l.accountNo.equals(accountNo));
        } else {
            return false;
        }
    }
    
    /**
     * Hashes only accountNo, matching equals, so users behave consistently as keys in hash-based
     * collections; it throws if accountNo is null.
     */
    @Override
    public int hashCode() {
        return accountNo.hashCode();
    }

}
