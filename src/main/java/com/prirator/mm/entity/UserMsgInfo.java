/*
 * Holds one user message with its category, read state and display data, and can be
 * Java-serialized. It is a plain holder: each field has a getter and setter, and no method reads
 * any other field, so callers interpret the strings.
 */
package com.prirator.mm.entity;

import java.io.Serializable;

public class UserMsgInfo implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1274056799108317225L;

	//默认0 1 代表我的健康锦囊 2 我的挂号信息 3 我的检验信息 4 我的诊疗信息 5我的缴费提醒 6停诊信息
	public final static int DEFAULT_CATEGORY = 0;
	/**
	 * These codes match the category numbers listed for flow, but flow is stored as a String, so
	 * comparing the two needs a conversion.
	 */
	public final static int MY_HEALTH_TIPS = 1;
	public final static int MY_REGISTER_MSG = 2;
	public final static int MY_REPORT_MSG = 3;
	public final static int MY_DIAGNOSE_MSG = 4;
	public final static int MY_PAY_MSG = 5;
	public final static int STOP_DIAGNOSIS = 6;
	

	/**
	 * All String fields start null, not empty, so any getter can return null until its setter
	 * runs.
	 */
	private String userId;
	private String msgId;
	private String msgTitle;
	private String msgContent;
	private String msgGroupType;//标示哪个医院的
	private String msg_status;
	private String crtTime;
	private String readFlag;
	private String msgTitlePicUrl;//消息图片

	/**
	 * Starts at -1 rather than Java's default 0 until setMsgDefaultTitlePicResId runs.
	 */
	private int msgDefaultTitlePicResId = -1;
	private String unReadNum;//未读消息
	private String updTime;//更新时间
	private String msgDes;//消息描述
	//消息分类排序 默认0 1 代表我的健康锦囊 2 我的挂号信息 3 我的检验信息 4 我的诊疗信息 5我的缴费提醒 6停诊信息
    private String flow;
    
    private String hospitalCode;

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public String getMsgTitle()
	{
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle)
	{
		this.msgTitle = msgTitle;
	}

	public String getMsgContent()
	{
		return msgContent;
	}

	public void setMsgContent(String msgContent)
	{
		this.msgContent = msgContent;
	}

	public String getMsgGroupType()
	{
		return msgGroupType;
	}

	public void setMsgGroupType(String msgGroupType)
	{
		this.msgGroupType = msgGroupType;
	}

	/**
	 * Exposes the msg_status field under the accessor name MsgStatus.
	 */
	public String getMsgStatus()
	{
		return msg_status;
	}

	public void setMsgStatus(String msg_status)
	{
		this.msg_status = msg_status;
	}

	public String getCrtTime()
	{
		return crtTime;
	}

	public void setCrtTime(String crtTime)
	{
		this.crtTime = crtTime;
	}

	public String getReadFlag()
	{
		return readFlag;
	}

	public void setReadFlag(String readFlag)
	{
		this.readFlag = readFlag;
	}

	public String getMsgTitlePicUrl()
	{
		return msgTitlePicUrl;
	}

	public void setMsgTitlePicUrl(String msgTitlePicUrl)
	{
		this.msgTitlePicUrl = msgTitlePicUrl;
	}



	/**
	 * unReadNum is held as a String, so a count must be parsed before any arithmetic.
	 */
	public String getUnReadNum()
	{
		return unReadNum;
	}

	public void setUnReadNum(String unReadNum)
	{
		this.unReadNum = unReadNum;
	}

	public String getUpdTime()
	{
		return updTime;
	}

	public void setUpdTime(String updTime)
	{
		this.updTime = updTime;
	}

	public String getMsgDes()
	{
		return msgDes;
	}

	public void setMsgDes(String msgDes)
	{
		this.msgDes = msgDes;
	}

	public int getMsgDefaultTitlePicResId()
	{
		return msgDefaultTitlePicResId;
	}

	public void setMsgDefaultTitlePicResId(int msgDefaultTitlePicResId)
	{
		this.msgDefaultTitlePicResId = msgDefaultTitlePicResId;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    
}
