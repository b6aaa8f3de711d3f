/*
 * Holds one server reply's code, message, data and time, with no logic of its own.
 */
package com.prirator.mm.entity;

/**
 * 服务器返回的报文 {rspCode, rspMsg, rspData, oprTime}
 */
public class Response {

    /**
     * Primitive int, so a reply that omits the code reads as 0, which differs from the success
     * value 1.
     */
    private int rspCode;// 返回码，1成功

    private String rspMsg;// 返回信息

    /**
     * Typed as Object, so callers must convert or cast the data themselves.
     */
    private Object rspData;// 返回数据

    private String oprTime;// 操作时间

    public int getRspCode() {
        return rspCode;
    }

    public void setRspCode(int rspCode) {
        this.rspCode = rspCode;
    }

    public String getRspMsg() {
        return rspMsg;
    }

    public void setRspMsg(String rspMsg) {
        this.rspMsg = rspMsg;
    }

    public Object getRspData() {
        return rspData;
    }

    public void setRspData(Object rspData) {
        this.rspData = rspData;
    }

    public String getOprTime() {
        return oprTime;
    }

    public void setOprTime(String oprTime) {
        this.oprTime = oprTime;
    }
}
