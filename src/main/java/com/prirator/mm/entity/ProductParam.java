/*
 * Pairs a parameter key with a JSON text value and can turn that value into a typed object through
 * fastjson.
 */
package com.prirator.mm.entity;

import com.alibaba.fastjson.JSON;

/**
 * 产品参数，paramValue为JSON
 */
public class ProductParam {

    private String paramKey;// 参数名
    private String paramValue;// 参数值(JSON)

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    /**
     * 把参数值解析成cls，解析不了时为null
     */
    public <T> T getParamValue(Class<T> cls) {
        // Any exception while parsing is printed and turned into null, so a null result does not
        // say whether the text was missing, malformed or did not fit cls.
        try {
            return JSON.parseObject(paramValue, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 挂号页保险
     */
    public static class BaoXian {
        /**
         * Public fields with no accessors; fastjson fills them by matching JSON keys to field
         * names.
         */
        public String title;
        public String subtitle;
        public String url;
        public String ciId;
        public String ciName;
    }
}
