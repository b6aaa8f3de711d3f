/*
 * Holds one app function entry as a function ID plus the two values passed to the BaseFunc
 * constructor, and turns it into a link by serializing itself to JSON with fastjson and handing
 * that text to AppConfig.getDocCardUrl.
 */
package com.prirator.mm.entity.appfunc;

import com.alibaba.fastjson.JSON;
import com.prirator.mm.config.AppConfig;

import java.io.Serializable;

/**
 * 应用功能对象
 */
public class AppFunc extends BaseFunc implements Serializable {
    private static final long serialVersionUID = -5820896923302559229L;
    public static final String TYPE_PREGNANT = "1";
	public static final String TYPE_NUTRITION = "2";
	public static final String TYPE_PHYSICALS = "3";
	/** 功能ID */
	private String funcId = "";

	public AppFunc() {
		super();
	}

	public AppFunc(String pregnantId, String pregnantType, String funcId) {
		super(pregnantId, pregnantType);
		this.funcId = funcId;
	}
	
	/**
	* @return the funcId
	*/
	public String getFuncId() {
		return funcId;
	}
	/**
	* @param funcId the funcId to set
	*/
	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	@Override
	public String toString(){
		return JSON.toJSONString(this);
	}
	
	/**
	 * The link is built from toString, so any change to toString or to the serialized properties
	 * changes the produced URL.
	 */
	public String toUrl(){
		return AppConfig.getDocCardUrl(this.toString());
	}
}
