/*
 * Models a response whose body is a list of cards, each card carrying identifiers, hospital data,
 * string flags and its own list of related hospitals. isCanRelation and isDefault treat only the
 * string "1" as true, and UserCard.toString picks the case number or the card number by
 * cardNoType. Every string field except verifyFlag starts empty, and both lists start empty.
 */
package com.prirator.mm.entity.cardmanager;

import com.prirator.mm.entity.CardResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserCardInfo implements Serializable {

    private static final long serialVersionUID = 1958181484042442258L;

    /**
     * Starts as an empty list rather than null, so the body of a freshly built object can be
     * iterated without a null check.
     */
    private ArrayList<UserCard> body = new ArrayList<UserCard>();

    public ArrayList<UserCard> getBody() {
        return body;
    }

    public void setBody(ArrayList<UserCard> body) {
        this.body = body;
    }

    /**
     * One card record whose fields are all plain strings, including count-like ones such as
     * hosNum, so no parsing or range checks happen here.
     */
    public static class UserCard implements Serializable {

        private static final long serialVersionUID = -6610266176044890701L;
        /** 流水号 */
        private String flow = "";
        /** 病例号码 */
        private String patientId = "";
        /** 卡号 */
        private String cardNo = "";
        /** 卡片类型 */
        private String cardNoType = "";
        /** 就诊卡名称 */
        private String cardName = "";
        /** 会员Id */
        private String userId = "";
        /** 医院标识 */
        private String hosCode = "";
        /** 医院名称 */
        private String hosName = "";
        /** 社保号码 */
        private String sbNo = "";
        /** 是否可以关联，1代表可以关联 */
        private String canRelation = "";
        /** 是否默认显示 */
        private String isDefault = "";
        /** 所包含的就诊人个数 */
        private String hosNum = "";
        /** 关联医院列表 */
        private List<Hospital> hosList = new ArrayList<Hospital>();

        private String filterCondition = "";
        /** 0代表已验证，1代表未验证 */
        private String verifyFlag;

        public String getFlow() {
            return flow;
        }

        public void setFlow(String flow) {
            this.flow = flow;
        }

        public String getPatientId() {
            return patientId;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getCardNoType() {
            return cardNoType;
        }

        public void setCardNoType(String cardNoType) {
            this.cardNoType = cardNoType;
        }

        /**
         * Writes the same cardNoType field as setCardNoType; there is no getCardType, so the value
         * is read back only through getCardNoType.
         */
        public void setCardType(String cardNoType) {
            this.cardNoType = cardNoType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getHosCode() {
            return hosCode;
        }

        public void setHosCode(String hosCode) {
            this.hosCode = hosCode;
        }

        public String getHosName() {
            return hosName;
        }

        public void setHosName(String hosName) {
            this.hosName = hosName;
        }

        public String getSbNo() {
            return sbNo;
        }

        public void setSbNo(String sbNo) {
            this.sbNo = sbNo;
        }

        public String getCanRelation() {
            return canRelation;
        }

        public void setCanRelation(String canRelation) {
            this.canRelation = canRelation;
        }

        /**
         * Calls equals on the field itself, so it returns false for "" or "0" and throws
         * NullPointerException if canRelation was set to null.
         */
        public boolean isCanRelation() {
            return canRelation.equals("1");
        }

        public String getIsDefault() {
            return isDefault;
        }

        /**
         * Compares from the literal side, so a null isDefault yields false instead of throwing.
         */
        public boolean isDefault() {
            return "1".equals(isDefault);
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

        public String getHosNum() {
            return hosNum;
        }

        public void setHosNum(String hosNum) {
            this.hosNum = hosNum;
        }

        public List<Hospital> getHosList() {
            return hosList;
        }

        public void setHosList(List<Hospital> hosList) {
            this.hosList = hosList;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getFilterCondition() {
            return filterCondition;
        }

        public void setFilterCondition(String filterCondition) {
            this.filterCondition = filterCondition;
        }

        /**
         * Example: when cardNoType equals the type code of CardResult.Card.Type.病例号, a card with
         * patientId "P1" and cardNo "C9" prints "P1"; any other type prints "C9". A null
         * cardNoType makes this throw NullPointerException.
         */
        @Override
        public String toString() {
            return cardNoType.equals(CardResult.Card.Type.病例号.getType()) ? patientId : cardNo;
        }

        public void setVerifyFlag(String verifyFlag) {
            this.verifyFlag = verifyFlag;
        }

        public String getVerifyFlag() {
            return verifyFlag;
        }

    }

    /**
     * Code-and-name pair used as the element type of UserCard.hosList; both fields default to
     * empty strings.
     */
    public static class Hospital implements Serializable {
        private String hosCode = "";
        private String hosName = "";

        public Hospital() {
            super();
        }

        public Hospital(String hosCode, String hosName) {
            super();
            this.hosCode = hosCode;
            this.hosName = hosName;
        }

        public String getHosCode() {
            return hosCode;
        }

        public void setHosCode(String hosCode) {
            this.hosCode = hosCode;
        }

        public String getHosName() {
            return hosName;
        }

        public void setHosName(String hosName) {
            this.hosName = hosName;
        }

    }
}
