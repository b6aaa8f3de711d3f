/*
 * Two-level list of specialty departments. SpecialistBean groups carry a category name and a list
 * of ListBean entries, each holding an image, a hospital name and code, and a department id. The
 * outer list starts empty, while the inner lists and all strings start null.
 */
package com.prirator.mm.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 特色专科列表
 */
public class SpecDepList {

    /**
     * Initialized empty, so iterating the top level needs no null check unless setSpecialist
     * stores null.
     */
    private List<SpecialistBean> specialist = new ArrayList<SpecialistBean>();

    public List<SpecialistBean> getSpecialist() {
        return specialist;
    }

    public void setSpecialist(List<SpecialistBean> specialist) {
        this.specialist = specialist;
    }

    /**
     * 专科分类
     */
    public static class SpecialistBean {

        private String name;// 分类名称
        /**
         * Not initialized, so a group without entries may hold null and loops over getList need a
         * null check.
         */
        private List<ListBean> list;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * 特色科室
         */
        public static class ListBean {

            /**
             * All four fields are strings as sent, starting null; nothing here keeps the hospital
             * name, code and department id consistent with each other.
             */
            private String img;// 图片
            private String name;// 医院名称
            private String code;// 医院编码
            private String departmentId;// 科室编码

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getDepartmentId() {
                return departmentId;
            }

            public void setDepartmentId(String departmentId) {
                this.departmentId = departmentId;
            }
        }
    }
}
