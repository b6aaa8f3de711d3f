/*
 * Serializable value object that holds the outcome of an update check: whether an update exists,
 * the download URL, notes, version text, package size and message identifiers. All of it is
 * exposed through plain getters and setters with no validation.
 */
package com.prirator.mm.module.service.update;

import java.io.Serializable;

/**
 * @Title: 检测结果
 */
public class CheckResult implements Serializable{
    
    /**
     * A fixed version id lets serialized instances keep deserializing across builds, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    /** 版本更新方式  */
    public static final String UPDATE_COERCE = "1";
    /**
     * Update modes are string codes ("1" forced, "2" ask), so they must be compared as text.
     * Nothing in this class reads them.
     */
    public static final String UPDATE_ASK = "2";
    
    private String remarksUpdate;      // 升级备注
    private String upgradeUrl;       // 升级URL地址
    private String versionInfo;        // 版本信息

    
    /**
     * Defaults to false, so a result that was never explicitly marked reports no update available.
     */
    private boolean updateOrNot = false;
    
    private String maxInforId;         // 消息ID
    private String maxType;            // 消息类型
    
    /**
     * The size is held as an int, so it cannot represent packages larger than Integer.MAX_VALUE
     * bytes.
     */
    private int contentLength;         //安装包大小 

    public boolean isUpdateOrNot() {
        return updateOrNot;
    }

    public void setUpdateOrNot(boolean updateOrNot) {
        this.updateOrNot = updateOrNot;
    }

    public String getRemarksUpdate() {
        return remarksUpdate;
    }

    public void setRemarksUpdate(String remarksUpdate) {
        this.remarksUpdate = remarksUpdate;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getMaxInforId() {
        return maxInforId;
    }

    public void setMaxInforId(String maxInforId) {
        this.maxInforId = maxInforId;
    }

    public String getMaxType() {
        return maxType;
    }

    public void setMaxType(String maxType) {
        this.maxType = maxType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }


}
