/*
 * Builds service URLs from a JSON service description stored under the SP_HSPS_SERVICE preference.
 * getServerJson caches that raw text in a static field, and parseServerJson turns it into an
 * HSPSService each time it is called. The builders fall back to a fixed address or an empty string
 * when no description parses. The two upload URLs are cached in static fields after their first
 * successful lookup.
 */
package com.prirator.mm.constant;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.entity.HSPSService;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlConstant {
    /**
     * This caches the raw service JSON. Because it is public, code outside this class can reset it
     * to force a reread.
     */
    public static String serverJson = "";
    public static String imageUploadUrl = "";
    public static String commonImageUploadUrl = "";

    @SuppressWarnings("unused")
    public static class ReqUserRegisterType implements Serializable {
        private static final long serialVersionUID = -8611963163790084053L;
        public static final int ALL = 0;
        public static final int REGISTRATION_TODAY = 1;
        public static final int RESERVATION = 2;
        public static final int REGISTRATION_HISTORY = 3;
        public static final int CANCEL_OR_DEFAULT_RECORD = 4;
        public static final int HISTORY_RESERVATION = 5;
        public static final int ALL_HISTORY = 6;
        public static final int ALL_RESERVATION_DIAGNOSE = 7;
    }

    public static String getServerJson() {
        Log.i("aaa", "getSeverJson()");
        // Only a non-empty value is cached, so while the preference is empty it is reread from
        // preferences on every call.
        if (StringUtils.isEmpty(serverJson)) {
            Log.i("aaa", "getSeverJson() 1st");
            serverJson = AppPreferences.getInstance().getHspsService();
        }
        return serverJson;
    }

    /**
     * Returns null for empty input or when JSON.parseObject throws; the exception is logged and
     * not rethrown.
     */
    public static HSPSService parseServerJson(String pServerJson) {
        if (!StringUtils.isEmpty(pServerJson)) {
            HSPSService hspsService = null;
            try {
                hspsService = JSON.parseObject(pServerJson, HSPSService.class);
                return hspsService;
            } catch (Exception e) {
                Log.e("url", "parseSeverJson error: " + e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取查看报告的地址
     */
    public static String buildReportUrl(String hspCode, String reportId, String patientName,
            String sid) {
        // Stays empty if encoding throws, for example on a null argument, and then only the base
        // address is returned.
        String result = "";
        try {
            // hspCode, reportId and patientName are URL-encoded before they go into the map. sid
            // is not, and the JSON text itself is appended unencoded after "?appData=".
            String encodedHspCode = URLEncoder.encode(hspCode, "UTF-8");
            String encodedReportId = URLEncoder.encode(reportId, "UTF-8");
            String encodedPatientName = URLEncoder.encode(patientName, "UTF-8");
            Map<String, String> map = new HashMap<String, String>();
            map.put("hspCode", encodedHspCode);
            map.put("patientName", encodedPatientName);
            map.put("reportId", encodedReportId);
            map.put("sid", sid);
            result = JSON.toJSONString(map);
            result = "?appData=" + result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base comes from the parsed service description when one exists.
        HSPSService hspsService = parseServerJson(getServerJson());
        if (hspsService != null) {
            return hspsService.getShowreport() + result;
        } else {
            // This fixed address is used when no service description parses.
            return "http://mhos.health-service.example/wx12320/report_detail" + result;
        }
    }

    public static String buildCoreServiceUrl(String musterTime) {
        // The host comes from the "hsps.host" system property if it is set, otherwise from a
        // built-in default. pltId is fixed, and none of the appended values is URL-encoded.
        String temp = "http://" + System.getProperty("hsps.host", "config.health-service.example") + "/downloadMainifest?productId="
                + AppConfig.getProductId() + "&pltId=02&version="
                + StringUtils.getVersionName(MmApplication.getInstance()) + "&timestamp=" + musterTime;
        Log.d("url", "getCoreService:" + temp);
        return temp;
    }

    /**
     * 获取影像view地址
     */
    public static String buildImageViewUrl(String pUserID, String pImageCode, String pImageId,
            String pImageType) {
        // The stored JSON is parsed twice, once to test and once to build. The arguments are
        // concatenated raw, without encoding.
        if (parseServerJson(getServerJson()) != null) {
            return parseServerJson(getServerJson()).getImageview() + "?userId=" + pUserID
                    + "&imageCode=" + pImageCode + "&imageId=" + pImageId + "&imageType="
                    + pImageType + "&from=myrecord";

        } else {
            return "";
        }
    }

    /**
     * 获取共用影像view地址
     */
    public static String buildCommonImageUrl(String pImageCode) {
        if (parseServerJson(getServerJson()) != null) {
            // The image code is appended directly to the configured base, with no separator added.
            return parseServerJson(getServerJson()).getCommonimageview() + pImageCode;
        } else {
            return "";
        }
    }

    /**
     * 图片上传地址
     */
    public static String getImageUploadUrl() {
        // The URL is looked up only while the cache is empty, so after the first non-empty result
        // later changes to the service JSON are not seen.
        if (StringUtils.isEmpty(imageUploadUrl)) {
            if (parseServerJson(getServerJson()) != null) {
                imageUploadUrl = parseServerJson(getServerJson()).getImgupload();
            }
        }
        return imageUploadUrl;
    }

    public static String getCommonImageUploadUrl() {
        // Uses the same cache-once pattern as getImageUploadUrl, with its own field.
        if (StringUtils.isEmpty(commonImageUploadUrl)) {
            if (parseServerJson(getServerJson()) != null) {
                commonImageUploadUrl = parseServerJson(getServerJson()).getCommonimgupload();
            }
        }
        return commonImageUploadUrl;
    }
}
