/*
 * Bean for the result of an Alipay payment. It holds a receipt stream number, pay method, total,
 * added fee, status, type id and first-visit flag, all as unparsed strings.
 */
package com.prirator.mm.entity.paybean;

import java.io.Serializable;

public class RegAlipayPayResult implements Serializable {

    private static final long serialVersionUID = -954361787279943099L;

    /**
     * The capitalised names RcptStreamNo and Status are used as they are. Their setters assign
     * without "this." because the lower-case parameter names differ from the fields.
     */
    private String            RcptStreamNo;
    private String            payMethod;
    private String            total;
    private String            addfee;

    private String            Status;

    private String            typeId;
    private String            firstVisitFlag;

    /**
     * A public no-argument constructor lets a caller create an empty instance and fill it through
     * the setters.
     */
    public RegAlipayPayResult() {
    }

    public String getRcptStreamNo() {
        return RcptStreamNo;
    }

    public void setRcptStreamNo(String rcptStreamNo) {
        RcptStreamNo = rcptStreamNo;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getAddfee() {
        return addfee;
    }

    public void setAddfee(String addfee) {
        this.addfee = addfee;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * A static accessor for the serialization id constant, with no link to any instance's fields.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getFirstVisitFlag() {
        return firstVisitFlag;
    }

    public void setFirstVisitFlag(String firstVisitFlag) {
        this.firstVisitFlag = firstVisitFlag;
    }

}
