/*
 * The outer class has no members of its own; the nested HosLoc holds one hospital code with its
 * latitude and longitude.
 */
package com.prirator.mm.entity.hosloc;

/**
 * 医院位置
 */
public class HosLocation {

    /**
     * 医院坐标
     */
    public static class HosLoc {

        private String hosCode;// 医院编码
        /**
         * Coordinates are strings and all three fields start null, so a map or distance
         * calculation must parse them and handle null.
         */
        private String latitude;// 纬度
        private String longitude;// 经度

        public String getHosCode() {
            return hosCode;
        }

        public void setHosCode(String hosCode) {
            this.hosCode = hosCode;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
