/*
 * Serializable bean holding a set of server and page addresses, a JSON text that maps method names
 * to paths, and a timestamp for the configuration. Every field is a String that starts as null.
 * The class only stores values: it does not parse coreservice, compare timestamps or check the
 * addresses.
 */
package com.prirator.mm.entity;

import java.io.Serializable;

/**
 * 服务器地址配置（HSPS服务列表）
 */
public class HSPSService implements Serializable {

    /**
     * Fixed, so serialized copies stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 2960785632101847718L;

    /**
     * The fields are independent; setting one never updates another.
     */
    private String serverurl;// 接口地址
    /**
     * Kept as raw text; its readers must parse it.
     */
    private String coreservice;// 方法名与路径的对照(JSON)
    private String timestamp;// 配置时间戳
    private String mhos;// 网页地址
    private String showreport;// 报告详情页
    private String imageview;// 病历图片查看
    private String commonimageview;// 公共图片地址
    private String imgupload;// 图片上传
    private String commonimgupload;// 公共图片上传

    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    public String getCoreservice() {
        return coreservice;
    }

    public void setCoreservice(String coreservice) {
        this.coreservice = coreservice;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMhos() {
        return mhos;
    }

    public void setMhos(String mhos) {
        this.mhos = mhos;
    }

    public String getShowreport() {
        return showreport;
    }

    public void setShowreport(String showreport) {
        this.showreport = showreport;
    }

    public String getImageview() {
        return imageview;
    }

    public void setImageview(String imageview) {
        this.imageview = imageview;
    }

    public String getCommonimageview() {
        return commonimageview;
    }

    public void setCommonimageview(String commonimageview) {
        this.commonimageview = commonimageview;
    }

    public String getImgupload() {
        return imgupload;
    }

    public void setImgupload(String imgupload) {
        this.imgupload = imgupload;
    }

    public String getCommonimgupload() {
        return commonimgupload;
    }

    public void setCommonimgupload(String commonimgupload) {
        this.commonimgupload = commonimgupload;
    }
}
