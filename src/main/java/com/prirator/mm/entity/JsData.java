/*
 * Plain holder of five public String fields with no methods; unset fields stay null.
 */
package com.prirator.mm.entity;

public class JsData
{
    /**
     * 文章标题
     */
    public String title;
    /**
     * 文章内容
     */
    public String content;
    /**
     * 图片地址
     */
    public String imgSrc;
    /**
     * 跳转链接
     */
    public String linkURL;
    
    public String actvId;
}
