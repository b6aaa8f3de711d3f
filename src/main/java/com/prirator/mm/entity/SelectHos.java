/*
 * Serializable list of hospital codes wrapped under body; each HosTepm holds a single code.
 */
package com.prirator.mm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持某种卡的医院列表
 */
public class SelectHos implements Serializable {

    private static final long serialVersionUID = -2270383566712416529L;

    /**
     * Starts as an empty list, so getBody is non-null unless setBody is given null.
     */
    private List<HosTepm> body = new ArrayList<HosTepm>();

    public List<HosTepm> getBody() {
        return body;
    }

    public void setBody(List<HosTepm> body) {
        this.body = body;
    }

    public static class HosTepm implements Serializable {

        private static final long serialVersionUID = 5404851732287310966L;

        /**
         * Defaults to empty rather than null.
         */
        private String hosCode = "";// 医院编码

        public String getHosCode() {
            return hosCode;
        }

        public void setHosCode(String hosCode) {
            this.hosCode = hosCode;
        }
    }
}
