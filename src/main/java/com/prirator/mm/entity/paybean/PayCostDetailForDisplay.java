/*
 * Holds one prescription's payment record for display: patient and card identity, hospital,
 * department and doctor, invoice, total and transaction time, plus its itemized lines and whether
 * those lines are collapsed. Every string field starts as an empty string, so its getter returns
 * "" rather than null until a setter stores something else. The detail list has no initializer and
 * stays null until set, and the fold flag starts false. Setters store whatever they are given with
 * no checks or conversion.
 */
package com.prirator.mm.entity.paybean;

import java.util.List;

/**
 * 处方缴费信息
 */
public class PayCostDetailForDisplay {

    private String preNo = "";// 处方号
    private String userId = "";// 身份证号
    private String patientId = "";// 病历号
    private String patientName = "";// 姓名
    private String cardNo = "";// 卡号
    private String cardNoType = "";// 卡类型
    /**
     * Both flags are kept as raw strings; nothing in this class limits or interprets their values.
     */
    private String openSiFlag = "";
    private String verifyFlag = "";
    private String hospitalCode = "";
    private String hospitalName = "";
    private String departmentName = "";
    private String expertName = "";
    private String invoiceNo = "";// 发票号
    /**
     * The total is text, so any sum or comparison must parse it first and allow for the empty
     * default.
     */
    private String totalFee = "";// 总金额
    private String transDate = "";// 交易时间
    /**
     * Null until setDetailList is called, so code that iterates it must check first.
     */
    private List<PayItemDetail> detailList;// 明细
    /**
     * Starts false, meaning the details are not collapsed until this is set.
     */
    private boolean fold;// 明细是否收起

    public String getPreNo() {
        return preNo;
    }

    public void setPreNo(String preNo) {
        this.preNo = preNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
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

    public String getOpenSiFlag() {
        return openSiFlag;
    }

    public void setOpenSiFlag(String openSiFlag) {
        this.openSiFlag = openSiFlag;
    }

    public String getVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(String verifyFlag) {
        this.verifyFlag = verifyFlag;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public List<PayItemDetail> getDetailList() {
        return detailList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here.
     */
    public void setDetailList(List<PayItemDetail> detailList) {
        this.detailList = detailList;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }
}
