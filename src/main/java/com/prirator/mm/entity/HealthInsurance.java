/*
 * Holds a list of insurance entries, each with two titles, a detail page address and an image
 * address.
 */
package com.prirator.mm.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康保险列表
 */
public class HealthInsurance {

    /**
     * Starts as an empty list, so getBody is non-null unless setBody is passed null.
     */
    private List<Body> body = new ArrayList<Body>();

    public List<Body> getBody() {
        return body;
    }

    /**
     * Replaces the list reference itself; no copy is made.
     */
    public void setBody(List<Body> body) {
        this.body = body;
    }

    /**
     * 健康保险条目
     */
    public static class Body {

        /**
         * Body fields start as null, unlike the outer list.
         */
        private String mainTitle;// 主标题
        private String subTitle;// 副标题
        private String insuranceUrl;// 详情页地址
        private String insuranceImg;// 图片地址

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getInsuranceUrl() {
            return insuranceUrl;
        }

        public void setInsuranceUrl(String insuranceUrl) {
            this.insuranceUrl = insuranceUrl;
        }

        public String getInsuranceImg() {
            return insuranceImg;
        }

        public void setInsuranceImg(String insuranceImg) {
            this.insuranceImg = insuranceImg;
        }
    }
}
