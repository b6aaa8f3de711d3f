/*
 * Holds a list of expert Q&A entries. Each entry is a plain bean of display strings, a head image
 * address, a detail page address, a time text and a today flag. Nothing here parses the time or
 * checks the addresses; the values are stored exactly as set.
 */
package com.prirator.mm.entity;

import java.util.List;

/**
 * 专家答疑列表
 */
public class ExpertAnswer {

    /**
     * Null until set, so a caller iterating it must check for null first.
     */
    private List<Body> body;

    public List<Body> getBody() {
        return body;
    }

    public void setBody(List<Body> body) {
        this.body = body;
    }

    /**
     * 专家答疑条目
     */
    public static class Body {

        /**
         * Every String field in Body starts as null.
         */
        private String title;// 标题
        private String docName;// 医生姓名
        private String professionalTitle;// 职称
        private String hosName;// 医院
        private String deptName;// 科室
        private String headImg;// 头像地址
        private String url;// 详情页地址
        private String interviewTimeStr;// 访谈时间
        /**
         * A primitive, so it reads false until set.
         */
        private boolean today;// 是否今天

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDocName() {
            return docName;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public String getProfessionalTitle() {
            return professionalTitle;
        }

        public void setProfessionalTitle(String professionalTitle) {
            this.professionalTitle = professionalTitle;
        }

        public String getHosName() {
            return hosName;
        }

        public void setHosName(String hosName) {
            this.hosName = hosName;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getInterviewTimeStr() {
            return interviewTimeStr;
        }

        public void setInterviewTimeStr(String interviewTimeStr) {
            this.interviewTimeStr = interviewTimeStr;
        }

        public boolean isToday() {
            return today;
        }

        public void setToday(boolean today) {
            this.today = today;
        }
    }
}
