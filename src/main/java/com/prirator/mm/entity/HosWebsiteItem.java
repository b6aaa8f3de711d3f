/*
 * Describes one feature entry: display text, an icon id, a screen class or a web address to open,
 * a group type and an enabled flag.
 */
package com.prirator.mm.entity;

/**
 * 医院微网站功能项
 */
public class HosWebsiteItem {

    private String title;// 标题
    private String subDescp = "";// 副描述，未开放的功能上显示
    private int iconId;// 图标
    /**
     * A raw Class, so any class can be stored; nothing here checks that it is a screen.
     */
    private Class intentClass;// 打开的界面
    private String url;// 网页地址
    /**
     * Defaults to 0, the common-functions group.
     */
    private int type;// 0 常用功能，1 住院服务
    /**
     * Defaults to false, so a new item counts as not open until setIsEnable(true) is called.
     */
    private boolean isEnable;// 是否已开放

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubDescp() {
        return subDescp;
    }

    public void setSubDescp(String subDescp) {
        this.subDescp = subDescp;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }
}
