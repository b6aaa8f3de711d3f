/*
 * Holds the outcome of a registration payment as plain strings, with one getter and setter per
 * field. It is Serializable, so instances can go through Java serialization. getOrderNo is the
 * only accessor that changes what it hands back.
 */
package com.prirator.mm.entity;

import com.prirator.mm.common.util.StringUtils;

import java.io.Serializable;

public class RegPayResult implements Serializable {
    /**
     * Fixed so the serialized form stays readable while the fields remain compatible; changing it
     * makes earlier serialized instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -4981958156437624936L;
    /**
     * registerNo (挂号流水号)
     * currentNo (当前就诊到序号)
     * refreshTime (查询时间)
     * departmentName (科室名称)
     * expertName (专家名称)
     * registerFlow (挂号本地流水号)
     * registerTime (挂号时间)
     * registerAddress （挂号地址）
     * orderNo 订单号
     */

    private String registerNo;
    /**
     * firstOderNo has no entry in the field list above; it is stored and returned unchanged like
     * the others.
     */
    private String firstOderNo;
    private String currentNo;
    private String refreshTime;
    private String departmentName;
    private String expertName;
    private String registerFlow;
    private String registerTime;
    private String registerAddress;
    private String orderNo;

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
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

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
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

    public String getRegisterFlow() {
        return registerFlow;
    }

    public void setRegisterFlow(String registerFlow) {
        this.registerFlow = registerFlow;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getRegisterAddress() {
        return registerAddress;
    }

    public void setRegisterAddress(String registerAddress) {
        this.registerAddress = registerAddress;
    }

    /**
     * Returns "" instead of orderNo whenever StringUtils.isEmpty treats orderNo as empty.
     */
    public String getOrderNo() {
        return StringUtils.isEmpty(orderNo) ? "" : orderNo;
    }

    /**
     * Stores the raw value, null included. The "" substitution happens only on read in getOrderNo,
     * so the field itself can still be null.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

}
