/*
 * Builds encrypted HTTP requests for a remote service, with one public method per service call.
 * Each call method puts its arguments into the shared params map under the server's field names
 * and passes the map to buildRequest. buildRequest picks the URL, either a direct http address or
 * a lookup through getServerUrl. It then serializes the map to JSON with fastjson, puts the fixed
 * header fields in front, encrypts the whole string with AesCipher and sets it as the UTF-8 body.
 * File uploads go through buildUploadRequest instead, which sends the map entries as form
 * parameters along with the stream. The map is never cleared, so one instance carries every key
 * that earlier calls put into it.
 */
package com.prirator.mm.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.AesCipher;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.CardResult;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.HSPSService;
import com.prirator.mm.entity.LisId;
import com.prirator.mm.entity.MyRecordFile;
import com.prirator.mm.entity.MyRecordImage;
import com.prirator.mm.entity.RemindTime;
import com.prirator.mm.entity.ThirdPreparePayParam;
import com.lidroid.xutils.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method writes into one parameter map owned by this instance and then builds from
 * it. The keys a request carries therefore depend on every earlier call made on the same object,
 * not only on the current one. A put with a key that is already present replaces the old value.
 */
public class ApiRequests {
    /**
     * Keys are the server's field names and must match them exactly, case included. Compare
     * "userID" in searchCommonUsers with "userId" elsewhere. Values are mostly Strings, but some
     * methods store Integers, Lists or entity objects. fastjson writes these as JSON numbers,
     * arrays or nested objects.
     */
    private Map<String, Object> params;

    /**
     * Starts with an empty map, so the first request built on a new instance holds only its own
     * keys. For example, getAreaByProduct on a fresh instance sends {} as paramContent.
     */
    public ApiRequests() {
        params = new HashMap<String, Object>();
    }

    /**
     * URL-encodes the JSON text only when it contains '=' or '&', the two characters that act as
     * separators in the key=value body. Otherwise the text is returned unchanged. Example:
     * {"a":"b"} passes as is, while {"q":"x=1"} becomes %7B%22q%22%3A%22x%3D1%22%7D. A null
     * argument throws NullPointerException at the first contains call.
     */
    private String encodeParam(final String paramContent) throws UnsupportedEncodingException {
        String result = paramContent;
        if (paramContent.contains("=") || paramContent.contains("&")) {
            // Every Java platform must support UTF-8, so the declared UnsupportedEncodingException
            // is not expected from this call in practice.
            result = URLEncoder.encode(paramContent, "UTF-8");
        }
        return result;
    }

    /**
     * 通过接口名构造一个完整的ApiRequest。
     * 
     * @param methodOrUrl
     *            接口名字或地址。如果是url，则直接调，如果是接口名，则从本地获取接口地址。
     * @param params
     *            需要构造参数。
     * @return ApiRequest
     */
    private ApiRequest buildRequest(String methodOrUrl, Map params) {
        // The returned request always has its URL set. It gets a body only if encoding and
        // encryption finish without the caught exception.
        ApiRequest request = new ApiRequest();
        String url;
        String method;
        if (methodOrUrl.startsWith("http")) {
            String[] dir = methodOrUrl.split("/");
            method = dir[dir.length - 1];
            url = methodOrUrl;
        } else {
            // A name that is not a URL is used unchanged both as paramMethod and as the lookup key
            // in the server configuration. This includes names with a colon, such as
            // "myRecord:addRecord".
            method = methodOrUrl;
            url = getServerUrl(methodOrUrl);
        }
        // The URL is set before the body is built, so a request that fails encoding still has its
        // address.
        request.setUrl(url);
        // fastjson omits map entries whose value is null by default, so a null argument makes the
        // field absent from the JSON rather than null. Key order follows HashMap iteration, not
        // the order of the put calls.
        String strContent = JSON.toJSONString(params);
        String parseParam;

        try {
            // The fixed header fields come first and paramContent comes last, so the JSON runs to
            // the end of the string and is the only part that needs encodeParam. pltId is always
            // "02". Example before encryption:
            // productId=P&pltId=02&version=V&sversion=S&paramMethod=userLogin&paramContent={"userId":"u"}.
            String paramMethod = "productId=" + AppConfig.getProductId() + "&pltId=02"
                    + "&version=" + StringUtils.getVersionName(MmApplication.getInstance()) + "&sversion="
                    + AppConfig.getAppVersion() + "&paramMethod=" + method + "&paramContent=";
            // The JSON goes after "paramContent=", the last header field. Only the JSON passes
            // through encodeParam, because the header values are expected to be free of
            // separators.
            parseParam = paramMethod + encodeParam(strContent);
            // The log shows the URL and the header prefix only; the JSON content is not written to
            // the log by this line.
            Log.w("url", "getSeverUrl:" + url + "; RequestParamsChild:" + paramMethod);
            // The whole header-plus-content string is encrypted as one value. The encrypted text,
            // not parseParam, becomes the request body.
            String content = AesCipher.encrypt(parseParam);
            // The body bytes are produced from the encrypted string using UTF-8.
            StringEntity sentity = new StringEntity(content, "UTF-8");
            request.setBodyEntity(sentity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * 构建上传文件的请求实体。
     */
    private ApiRequest buildUploadRequest(final String productId, Map params, InputStream inputStream) {
        // Unlike buildRequest, this path neither serializes to JSON nor encrypts. The map entries
        // become separate form fields next to the file.
        ApiRequest request = new ApiRequest();
        // Only the exact string "common" selects the common upload URL; every other productId uses
        // the image upload URL. uploadFile passes its type argument here.
        if (!StringUtils.isEmpty(productId) && productId.equals("common")) {
            request.setUrl(UrlConstant.getCommonImageUploadUrl());
        } else {
            request.setUrl(UrlConstant.getImageUploadUrl());
        }
        Log.w("url", "getSeverUrl:" + request.getUrl());
        try {
            Object key;
            // Walks every key in the shared map, including keys left by earlier calls on this
            // instance, and skips keys whose value is null. Every non-null value must be a String.
            // An Integer or List left in the map raises ClassCastException at the cast below, and
            // the IOException handler does not catch it.
            for (Iterator keys = params.keySet().iterator(); keys.hasNext();) {
                key = keys.next();
                if (params.get(key) != null) {
                    // 传参只能为string类型
                    request.b((String) key, (String) params.get(key));
                }
            }
            // The file is added as the "file" part, with its length taken from
            // inputStream.available() before anything reads the stream. available() is the call
            // that can throw the IOException handled below.
            request.addBodyParameter("file", inputStream, inputStream.available());
        } catch (IOException e) {
            // On IOException the request still has its URL and the plain fields but lacks the file
            // part, and the error is only printed.
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 获得服务地址。
     */
    private String getServerUrl(String key) {
        // An empty result is possible: a null parse result or an empty base with a missing key
        // both return "".
        String severUrl = "";
        String serverPath = UrlConstant.getServerJson();
        // With no server configuration, every method name maps to the same default endpoint. Its
        // host comes from the hsps.host system property, falling back to the built-in default.
        if (StringUtils.isEmpty(serverPath)) {
            // 服务配置为空时使用默认地址
            severUrl = "http://" + System.getProperty("hsps.host", "api.example") + "/HSPS/svc3Request";
        } else {
            String desAddr = "";
            String corSrcAddr = "";
            HSPSService serverList = UrlConstant.parseServerJson(serverPath);
            if (serverList != null) {
                try {
                    if (!StringUtils.isEmpty(serverList.getServerurl())) {
                        // desAddr is assigned before coreservice is parsed, so the base address
                        // survives a JSON failure below.
                        desAddr = serverList.getServerurl();
                    }
                    JSONObject json = new JSONObject(serverList.getCoreservice());
                    // JSONObject.getString throws JSONException when key is absent. A method
                    // missing from coreservice is therefore logged and leaves corSrcAddr empty,
                    // producing just the base address.
                    if (json != null && !StringUtils.isEmpty(json.getString(key))) {
                        corSrcAddr = json.getString(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // e.getMessage() can be null, and appending "" turns that into the text "null"
                    // instead of passing a null message to Log.e.
                    Log.e("url", e.getMessage() + "");
                }
            }
            // The two parts are joined with no separator, so the slash between them has to come
            // from the configured strings.
            severUrl = desAddr + corSrcAddr;
        }
        return severUrl;
    }

    /**
     * 以下开始都是具体请求
     */

    // method1--登录 , 获取code
    public ApiRequest login(String userId, String userPassword, String appId, String openId,String channelCode,String authCode) {
        // The password and codes go into the JSON as given. Any null argument, such as an absent
        // openId, is left out of the body rather than sent as null.
        params.put("userId", userId);
        params.put("userPassword", userPassword);
        params.put("appId", appId);
        params.put("openId", openId);
        params.put("channelCode", channelCode);
        params.put("authCode", authCode);
        return buildRequest("userLogin", params);
    }
    
  //method1.1--中间层登录
    public ApiRequest loginByPlt(String phoneNumber, String userPassword, String appId, String openId,String channelCode,String authCode) {
        // Same fields as login, except the phone number goes under "phone" instead of "userId" and
        // the server method is userLoginByPlt.
        params.put("phone", phoneNumber);
        params.put("userPassword", userPassword);
        params.put("appId", appId);
        params.put("openId", openId);
        params.put("channelCode", channelCode);
        params.put("authCode", authCode);
        return buildRequest("userLoginByPlt", params);
    }
    

    // method2 -- 查询常用就诊人
    public ApiRequest searchCommonUsers(String userID, String sessionId, String hospitalCode)
    {
        // This call uses the key "userID" with capital ID, while most other calls use "userId".
        // JSON keys are case-sensitive, so the two are different fields to the server.
        params.put("userID", userID);
        params.put("sessionId", sessionId);
        params.put("hospitalCode", hospitalCode);
        return buildRequest("searchCommonlyUsers", params);
    }

    // method3 -- 增、改、删 常用就诊人
    public ApiRequest modifyCommonUser(String userId, String patientName, String patientId, String patientPhoneNum,
                                       String guarderIdNo, ComConstant.ModifyCommonUserType type, String verifyCode,
                                       String sessionId) {
        params.put("userId", userId);
        params.put("patientName", patientName);
        params.put("patientID", patientId);
        params.put("patientPhoneNum", patientPhoneNum);
        params.put("guarderIdNo", guarderIdNo);
        // ADD maps to 1, MODIFY to 2 and DELET to 3, stored as Integers and serialized as JSON
        // numbers. Any other constant puts no typeId, so a value left by an earlier call is sent
        // instead. A null type throws NullPointerException at the switch.
        switch (type) {
            case ADD:
                params.put("typeId", 1);
                break;
            case MODIFY:
                params.put("typeId", 2);
                break;
            case DELET:
                params.put("typeId", 3);
                break;
            default:
                break;
        }
        params.put("verifyCode", verifyCode);
        params.put("sessionId", sessionId);
        return buildRequest("modifyCommonlyUser", params);
    }

    // method4--修改手机号码
    public ApiRequest modifyPhoneNum(String userId, String phoneNum, String sessionId, String version) {
        // The user id goes under "userID" here as well.
        params.put("userID", userId);
        params.put("phoneNum", phoneNum);
        params.put("sessionId", sessionId);
        String httpMethod = "modifyPhoneNum";
        // Only the exact string "1.0" routes to modifyPhoneNumByPlt; any other value, for example
        // "2.0", keeps modifyPhoneNum. A null version throws NullPointerException.
        if (version.equals("1.0")) {
            httpMethod += "ByPlt";
        }
        return buildRequest(httpMethod, params);
    }
    
    public ApiRequest modifyUserByPlt(String sessionId, String userNick, String userPortraitUri, String hf, String zipCode,
                                       String provinceCode, String provinceName, String cityCode, String cityName, String countyCode,
                                       String countyName, String streetCode, String streetName, String address, String email,
                                       String weigth, String height) {
        // This call carries no userId of its own; the session id is the only caller identity it
        // puts.
        params.put("sessionId", sessionId);
        params.put("userNick", userNick);
        params.put("userPortraitUri", userPortraitUri);
        params.put("hf", hf);
        params.put("zipCode", zipCode);
        params.put("provinceCode", provinceCode);
        params.put("provinceName", provinceName);
        params.put("cityCode", cityCode);
        params.put("cityName", cityName);
        params.put("countyCode", countyCode);
        params.put("countyName", countyName);
        params.put("streetCode", streetCode);
        params.put("streetName", streetName);
        params.put("address", address);
        params.put("email", email);
        // The misspelled parameter weigth is sent under the correctly spelled key "weight".
        params.put("weight", weigth);
        params.put("height", height);
        return buildRequest("modifyUserByPlt", params);
    }
    

    // method5--保存用户状态
    public ApiRequest saveUserStat(String userId, String idNo, String userName, String contactPhone, String usPicUrl,
                                   String stateContent, String sessionId) {
        // The id number and picture URL are sent as plain strings under "idNo" and "usPicUrl".
        params.put("userId", userId);
        params.put("idNo", idNo);
        params.put("userName", userName);
        params.put("contactPhone", contactPhone);
        params.put("usPicUrl", usPicUrl);
        params.put("stateContent", stateContent);
        params.put("sessionId", sessionId);
        return buildRequest("saveUserStat", params);
    }

    // method6--用户取验证码
    public ApiRequest getCheckCode(String userId, String phoneNumber, int businessType, String cardNo,
                                   String cardNoType) {
        params.put("userId", userId);
        params.put("phoneNumber", phoneNumber);
        // businessType is an int, boxed to Integer, so the JSON holds a number such as
        // "businessType":2 rather than "2". Once it is in the shared map, buildUploadRequest would
        // fail on its String cast if the same instance were used for an upload.
        params.put("businessType", businessType);
        params.put("cardNo", cardNo);
        params.put("cardNoType", cardNoType);
        return buildRequest("getCheckCode", params);
    }
    
    
  //method6.1--用户取验证码
    public ApiRequest getCheckCodeByPlt(String userId, String phoneNumber, int businessType) {
        // The same first three fields as getCheckCode, without the card fields, sent to
        // getCheckCodeByPlt.
        params.put("userId", userId);
        params.put("phoneNumber", phoneNumber);
        params.put("businessType", businessType);
        return buildRequest("getCheckCodeByPlt", params);
    }

    // method7--检查用户是否可以注册该手机号
    public ApiRequest canUserRegisterByPlt(String phone, String verifycode) {
        // The phone argument is sent as "phoneNumber" and the code as "verifyCode", with a capital
        // C.
        params.put("phoneNumber", phone);
        params.put("verifyCode", verifycode);
        return buildRequest("canUserRegisterByPlt", params);
    }
    

    // method8--用户自助注册
    public ApiRequest registerUser(String name, String idNo, String phoneNumber, String address, String userId,
                                   String guarderIdNo, String userPassword, String verifyCode, String appId, String openId,String channelCode,String authCode) {
        // Twelve fields go to userRegister, including the verification code that registerUserByPlt
        // leaves out.
        params.put("name", name);
        params.put("idNo", idNo);
        params.put("phoneNumber", phoneNumber);
        params.put("address", address);
        params.put("userId", userId);
        params.put("guarderIdNo", guarderIdNo);
        params.put("userPassword", userPassword);
        params.put("verifyCode", verifyCode);
        params.put("appId", appId);
        params.put("openId", openId);
        params.put("channelCode", channelCode);
        params.put("authCode", authCode);
        return buildRequest("userRegister", params);
    }
    
  //method8.1--用户自助注册
    public ApiRequest registerUserByPlt(String name, String idNo, String phoneNumber, String address, String userId,
                                   String guarderIdNo, String userPassword, String appId, String openId,String channelCode,String authCode) {
        // Sends registerUser's fields minus verifyCode. On a reused instance, any verifyCode put
        // earlier is still in the map and still sent.
        params.put("name", name);
        params.put("idNo", idNo);
        params.put("phoneNumber", phoneNumber);
        params.put("address", address);
        params.put("userId", userId);
        params.put("guarderIdNo", guarderIdNo);
        params.put("userPassword", userPassword);
        params.put("appId", appId);
        params.put("openId", openId);
        params.put("channelCode", channelCode);
        params.put("authCode", authCode);
        return buildRequest("userRegisterByPlt", params);
    }

    // method9--查询历史检查报告
    public ApiRequest searchHistoryReport(String userId, int currentPage, int pageRows, String verifyCode,
                                          String sessionId, String hospitalCode, String month) {
        params.put("userId", userId);
        // currentPage and pageRows are ints here and become JSON numbers. getMyRecordList and
        // searchMyFavorite take Strings, which become JSON strings. Page 1 is sent as
        // "currentPage":1 here and as "currentPage":"1" there.
        params.put("currentPage", currentPage);
        params.put("pageRows", pageRows);
        params.put("verifyCode", verifyCode);
        params.put("sessionId", sessionId);
        params.put("hospitalCode", hospitalCode);
        params.put("month", month);
        return buildRequest("searchHistoryReport", params);
    }

    // method10--取消关注报告
    public ApiRequest cancelCollectReport(String hosCode, String reportId, String sessionId) {
        params.put("hosCode", hosCode);
        params.put("reportId", reportId);
        params.put("sessionId", sessionId);
        // The server method string "cancleCollectReport" is sent exactly as written. The
        // configuration key and paramMethod must match it character for character.
        return buildRequest("cancleCollectReport", params);
    }

    // method11--关注报告
    public ApiRequest collectReport(String flow, String sessionId) {
        // flow is the only identifier of the report to collect. cancelCollectReport instead uses
        // hosCode plus reportId.
        params.put("flow", flow);
        params.put("sessionId", sessionId);
        return buildRequest("collectReport", params);
    }

    // method12--得到关注报告
    public ApiRequest getMyCollectReportInfo(String sessionId, String hospitalCode) {
        params.put("sessionId", sessionId);
        params.put("hospitalCode", hospitalCode);
        return buildRequest("getMyCollectReportInfo", params);
    }

    // method-13--删除历史记录
    public ApiRequest deleteHistoryReport(String hospitalCode, String reportId) {
        params.put("hospitalCode", hospitalCode);
        params.put("reportId", reportId);
        // The Java name differs from the server method name delHistoryReport, which is the name
        // used for URL lookup.
        return buildRequest("delHistoryReport", params);
    }

    // method14--密码重置
    public ApiRequest resetPassword(String userId, String newUserPassword, String verifyCode) {
        params.put("userId", userId);
        params.put("newUserPassword", newUserPassword);
        params.put("verifyCode", verifyCode);
        return buildRequest("passwordReset", params);
    }
    // method14.1--密码重置_中间层

    public ApiRequest resetPasswordByPlt(String phone, String newUserPassword, String verifyCode) {
        // The phone argument is sent under the key "userId", not under a phone key.
        params.put("userId", phone);
        params.put("newUserPassword", newUserPassword);
        params.put("verifyCode", verifyCode);
        return buildRequest("passwordResetByPlt", params);
    }
      


    // method15--按条件查询医院或医生
    public ApiRequest searchHospitalAndDoctors(String name, String pyCode, String queryType, String sessionId,
                                               String hospitalCode, String userId) {
        params.put("name", name);
        params.put("pyCode", pyCode);
        params.put("queryType", queryType);
        params.put("sessionId", sessionId);
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        return buildRequest("searchHospitalAndDoctors", params);
    }

    // method16--取号号源详细信息
    public ApiRequest searchUserRegisterInfo(String hospitalCode, String userId, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        // typeId is fixed to the String "1". areaCode is read from AppPreferences when the request
        // is built, so it reflects the city stored at that moment.
        params.put("typeId", "1");
        params.put("sessionId", sessionId);
        params.put("areaCode", AppPreferences.getInstance().getCurrentCityCode());

        return buildRequest("searchUserRegisterInfo", params);
    }

    // method17--查询科室排队信息
    public ApiRequest searchDeptQueuingInfo(String hospitalCode, String departmentId, String expertId, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("departmentId", departmentId);
        params.put("expertId", expertId);
        params.put("sessionId", sessionId);
        return buildRequest("searchDeptQueuingInfo", params);
    }

    // method18--检查用户是否可以注册
    public ApiRequest canUserRegister(String idNo, String phoneNumber, String guarderIdNo) {

        params.put("idNo", idNo);
        params.put("phoneNumber", phoneNumber);
        params.put("guarderIdNo", guarderIdNo);
        return buildRequest("canUserRegister", params);
    }

    // method19--查询排班
    public ApiRequest searchSchedule(String hospitalCode, String departmentId, String expertId, String version,
                                     String sessionId, String userId) {
        params.put("hospitalCode", hospitalCode);
        params.put("departmentId", departmentId);
        params.put("expertId", expertId);
        params.put("version", version);
        params.put("sessionId", sessionId);
        params.put("userId", userId);
        // The server method name "searchSchedue" is sent as written and must be the key present in
        // coreservice.
        return buildRequest("searchSchedue", params);
    }

    // method20--取号号源详细信息
    public ApiRequest searchUserRegisterInfoByType(String hospitalCode, String userId, String verifyCode, int typeId,
                                                   String sessionId, String flow) {
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        params.put("verifyCode", verifyCode);
        // The int typeId is turned into a String, for example 2 becomes "2". The JSON type then
        // matches the "1" sent by searchUserRegisterInfo, which calls the same server method.
        params.put("typeId", "" + typeId);
        params.put("sessionId", sessionId);
        params.put("flow", flow);
        // As in searchUserRegisterInfo, the area code comes from the stored current city, not from
        // an argument.
        params.put("areaCode", AppPreferences.getInstance().getCurrentCityCode());
        return buildRequest("searchUserRegisterInfo", params);
    }

    // method21--根据条形码查询检查报告
    public ApiRequest searchReportByBarCode(String hospitalCode, String barCodeNo, String sessionId, String userId) {
        params.put("hospitalCode", hospitalCode);
        params.put("barCodeNo", barCodeNo);
        params.put("sessionId", sessionId);
        // The userId argument is sent under the key "patientName".
        params.put("patientName", userId);
        return buildRequest("searchReportByBarCode", params);
    }

    // method22--预约挂号确认
    public ApiRequest confirmPreRegister(String hospitalCode, String cardNo, String cardNoType, String cardPassword,
                                         String userId, String oprUserId, String scheduFlow, String sectionId, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("cardNo", cardNo);
        params.put("cardNoType", cardNoType);
        params.put("cardPassword", cardPassword);
        params.put("userId", userId);
        params.put("oprUserId", oprUserId);
        params.put("scheduFlow", scheduFlow);
        params.put("sectionId", sectionId);
        params.put("sessionId", sessionId);
        // The server method is preRegisterConfirm, not the Java method name.
        return buildRequest("preRegisterConfirm", params);
    }

    // method23--取消预约挂号
    public ApiRequest cancelPreRegister(String hospitalCode, String cardNo, String cardNoType, String cardPassword,
                                        String userId, String preRegisterFlow, String reservationFrom, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("cardNo", cardNo);
        params.put("cardNoType", cardNoType);
        params.put("cardPassword", cardPassword);
        params.put("userId", userId);
        params.put("preRegisterFlow", preRegisterFlow);
        params.put("reservationFrom", reservationFrom);
        params.put("sessionId", sessionId);
        // The server method is preRegisterCancel.
        return buildRequest("preRegisterCancel", params);
    }

    // method24--注册下单
    public ApiRequest registerPreOrder(String hospitalCode, String typeId, String patientId, String cardNo,
                                       String cardNoType, String sessionId, String flow, String returnUrl, String userId, String checkCode) {
        params.put("hospitalCode", hospitalCode);
        params.put("typeId", typeId);
        params.put("patientId", patientId);
        params.put("cardNo", cardNo);
        params.put("cardNoType", cardNoType);
        params.put("sessionId", sessionId);
        params.put("flow", flow);
        // The return address goes under "return_url", with an underscore, unlike the camel-case
        // keys around it.
        params.put("return_url", returnUrl);
        params.put("userId", userId);
        params.put("checkCode", checkCode);
        return buildRequest("registerPreOrder", params);
    }

    // method25--处方笺下单
    public ApiRequest prenoPreOrder(String hospitalCode, String typeId, String patientId, String cardNo,
                                    String cardNoType, String sessionId, String flow, String returnUrl, String userId, String checkCode) {
        params.put("hospitalCode", hospitalCode);
        params.put("typeId", typeId);
        params.put("patientId", patientId);
        params.put("cardNo", cardNo);
        params.put("cardNoType", cardNoType);
        params.put("sessionId", sessionId);
        params.put("flow", flow);
        params.put("return_url", returnUrl);
        params.put("userId", userId);
        params.put("checkCode", checkCode);
        // Puts the same ten keys as registerPreOrder and differs only in the server method name.
        return buildRequest("prenoPreOrder", params);
    }

    // method26--预下单支付确认
    public ApiRequest preparePay(String orderId, String userIdno, String password, List<?> orderPaydetails,
                                 String payValue, ThirdPreparePayParam thirdPreparePayParam) {

        params.put("orderId", orderId);
        params.put("userIdno", userIdno);
        params.put("password", password);
        // The list and the ThirdPreparePayParam object become a nested JSON array and object
        // inside paramContent. If any nested text contains '=' or '&', encodeParam encodes the
        // whole JSON.
        params.put("orderPaydetails", orderPaydetails);
        params.put("payValue", payValue);
        params.put("thirdPreparePayParam", thirdPreparePayParam);
        return buildRequest("preparePay", params);
    }

    // method27--查询第三方交易信息
    public ApiRequest getJknjOrderDetail(String orderId, String sessionId) {
        params.put("orderId", orderId);
        params.put("sessionId", sessionId);
        // The server method name is jknjOrderDetail, used both for URL lookup and as paramMethod.
        return buildRequest("jknjOrderDetail", params);
    }

    // method27.1--查询挂号订单支付结果
    public ApiRequest getOrderPayResult(String orderId, String sessionId) {
        params.put("orderId", orderId);
        params.put("sessionId", sessionId);
        // Same two keys as getJknjOrderDetail, but sent to getOrderPayResult.
        return buildRequest("getOrderPayResult", params);
    }

    // method28--查询个人交易信息
    public ApiRequest getMyOrderInfo(String userId, String queryType, String hospitalCode, String trancetimeStart,
                                     String trancetimeEnd, String rcptStreamNo, String typeId, String payMethod, String tranceStatus,
                                     String sessionId) {
        params.put("userId", userId);
        params.put("queryType", queryType);
        params.put("hospitalCode", hospitalCode);
        params.put("trancetimeStart", trancetimeStart);
        params.put("trancetimeEnd", trancetimeEnd);
        params.put("rcptStreamNo", rcptStreamNo);
        params.put("typeId", typeId);
        params.put("payMethod", payMethod);
        params.put("tranceStatus", tranceStatus);
        params.put("sessionId", sessionId);
        // All ten filters are Strings, so a null filter is left out of the JSON rather than sent
        // empty.
        return buildRequest("getMyOrderInfo", params);
    }

    // method29--用户查询医院卡配置
    public ApiRequest searchCardNoByConfig(String hospitalCode, String userId) {
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        // Only the hospital and user are sent; the server method is searchCardNoByConfig.
        return buildRequest("searchCardNoByConfig", params);
    }

    // method30--保存推送id
    public ApiRequest getUserBaiduPushId(String userId, String baiDuUserId, String baiDuChannelId, String sessionId) {
        params.put("userId", userId);
        params.put("baiDuUserId", baiDuUserId);
        params.put("baiDuChannelId", baiDuChannelId);
        params.put("sessionId", sessionId);
        // Despite the get prefix, this call sends the push user id and channel id for the server
        // to store.
        return buildRequest("getUserBaiduPushId", params);
    }

    // method31-- 就诊卡类型列表
    public ApiRequest getHosCardTypeList(String hospitalCode) {
        params.put("hospitalCode", hospitalCode);
        // The single hospitalCode key, plus anything already in the map, is sent.
        return buildRequest("getHosCardTypeList", params);
    }

    // method32-- 行政区划内就诊卡列表查询
    public ApiRequest getRegisterCardList(String hospitalCode, String userId, String operUserId, String isWithSi) {
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        params.put("operUserId", operUserId);
        params.put("isWithSi", isWithSi);
        // isWithSi is sent as a String, not a boolean.
        return buildRequest("getRegisterCardList", params);
    }

    // method33-- 操作我的收藏
    public ApiRequest operateMyFavorite(String hospitalCode, String departmentId, String expertId, String userId,
                                        String typeId, String operateID, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("departmentId", departmentId);
        params.put("expertId", expertId);
        params.put("userId", userId);
        params.put("typeId", typeId);
        params.put("operateID", operateID);
        params.put("sessionId", sessionId);
        // The operation is selected by operateID, and typeId distinguishes the kind of item.
        return buildRequest("operateMyFavorite", params);
    }

    // method34-- 查询我的收藏
    public ApiRequest searchMyFavorite(String hospitalCode, String userId, String sessionId, String currentPage,
                                       String pageRows, String typeId) {
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("currentPage", currentPage);
        params.put("pageRows", pageRows);
        params.put("typeId", typeId);
        // currentPage and pageRows are Strings here, so they appear quoted in the JSON.
        return buildRequest("searchMyFavorite", params);
    }

    // method35-- 查询我的医院收藏
    public ApiRequest searchMyHosFavorite(String userId, String sessionId) {
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        return buildRequest("searchMyHosFavorite", params);
    }

    // method36-- 查询未读信息数
    public ApiRequest getUserNoReadNum(String userId, String sessionId) {
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        return buildRequest("getUserNoReadNum", params);
    }

    // method37-- 查询热门搜索词
    public ApiRequest mostSearchWords(String hospitalCode, String userId, String queryType) {
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        params.put("queryType", queryType);
        return buildRequest("mostSearchWords", params);
    }

    // method38-- 查询用户所有消息结果
    public ApiRequest getUserMsgInfo(String userId, String startTime, String endTime, int msgGroupType, String msgId,
                                     String oper, String sessionId) {
        params.put("userId", userId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // msgGroupType is turned into a String, for example 3 becomes "3".
        params.put("msgGroupType", "" + msgGroupType);
        params.put("msgId", msgId);
        params.put("oper", oper);
        params.put("sessionId", sessionId);
        return buildRequest("getUserMsgInfo", params);
    }

    // method39--查询第三方地区信息
    public ApiRequest getAreaByThirdParty(String tpCityCode) {
        params.put("tpCityCode", tpCityCode);
        // Only tpCityCode is added.
        return buildRequest("getAreaByThirdParty", params);
    }

    // method40--根据产品归属地取地区信息
    public ApiRequest getAreaByProduct() {
        // Adds no keys of its own and sends whatever the map already holds.
        return buildRequest("getAreaByProduct", params);
    }

    // method41--用户中心就诊人列表
    public ApiRequest getUserRegisterCardNewList(String userId, String operUserId, String hospitalCode) {
        params.put("userId", userId);
        params.put("operUserId", operUserId);
        params.put("hospitalCode", hospitalCode);
        // The server method is getUserRegisterCardNewList.
        return buildRequest("getUserRegisterCardNewList", params);
    }

    // method42--用户中心就诊人设置默认
    public ApiRequest setUserRegisterCardIsDefault(String userId, String operUserId, String patientId, String sbNo,
                                                   String cardNo, String cardType) {
        params.put("userId", userId);
        params.put("operUserId", operUserId);
        params.put("patientId", patientId);
        params.put("sbNo", sbNo);
        params.put("cardNo", cardNo);
        params.put("cardType", cardType);
        // The card is identified by patientId, sbNo, cardNo and cardType together, with the same
        // six keys as deleteUserRegisterCardNew.
        return buildRequest("setUserRegisterCardIsDefault", params);
    }

    // method43--用户中心就诊人设置删除
    public ApiRequest deleteUserRegisterCardNew(String userId, String operUserId, String patientId, String sbNo,
                                                String cardNo, String cardType) {
        params.put("userId", userId);
        params.put("operUserId", operUserId);
        params.put("patientId", patientId);
        params.put("sbNo", sbNo);
        params.put("cardNo", cardNo);
        params.put("cardType", cardType);
        // The Java name differs from the server method delUserRegisterCardNew.
        return buildRequest("delUserRegisterCardNew", params);
    }

    // method44--用户中心就诊人添加修改
    public ApiRequest addUserRegisterCardNew(String hospitalCode, String patientId, String sbNo, String cardNo,
                                             String cardNoType, String cardName, String operUserId, String userId, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("sbNo", sbNo);
        params.put("patientId", patientId);
        params.put("cardNo", cardNo);
        params.put("cardNoType", cardNoType);
        params.put("cardName", cardName);
        params.put("operUserId", operUserId);
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        // Both userId and operUserId are sent, next to the session id.
        return buildRequest("addUserRegisterCardNew", params);
    }

    // method45--查询注册就诊卡关联医院的信息
    public ApiRequest getRegisterCardHosList(String cardNoType) {
        params.put("cardNoType", cardNoType);
        // Only cardNoType is added.
        return buildRequest("getRegisterCardHosList", params);
    }

    // method46--terminalSignIn
    public ApiRequest terminalSignIn(String userId) {
        params.put("userId", userId);
        // Only userId is added.
        return buildRequest("terminalSignIn", params);
    }

    // method47--addRecord
    public ApiRequest addRecord(String recordId, String userId, String verifyCode, String sessionId, String hosCode,
                                String hosName, String deptName, String treatmentFlow, String docName, String treatmentTime, String diagContent,
                                String doctorSug, List<Drug> drugs, List<MyRecordImage> images, List<LisId> lisIds,
                                String doctorAdvice, String illnessComplain) {
        params.put("recordId", recordId);
        params.put("userId", userId);
        params.put("verifyCode", verifyCode);
        params.put("sessionId", sessionId);
        params.put("hosCode", hosCode);
        params.put("hosName", hosName);
        params.put("deptName", deptName);
        params.put("treatmentFlow", treatmentFlow);
        params.put("docName", docName);
        params.put("treatmentTime", treatmentTime);
        params.put("diagContent", diagContent);
        params.put("doctorSug", doctorSug);
        // fastjson serializes the three lists as JSON arrays of objects. An empty list is sent as
        // [] while a null list drops the key.
        params.put("drugs", drugs);
        params.put("images", images);
        params.put("lisIds", lisIds);
        params.put("doctorAdvice", doctorAdvice);
        params.put("illnessComplain", illnessComplain);
        // Names with a "myRecord:" prefix are looked up in coreservice with the colon included.
        return buildRequest("myRecord:addRecord", params);
    }

    // method48--deleteMyRecord
    public ApiRequest deleteMyRecord(String userId, String verifyCode, String sessionId, String recordId) {
        params.put("userId", userId);
        params.put("verifyCode", verifyCode);
        params.put("sessionId", sessionId);
        params.put("recordId", recordId);
        // Uses the myRecord:delRecord entry of the server configuration.
        return buildRequest("myRecord:delRecord", params);
    }

    // method49--getMyRecordList
    public ApiRequest getMyRecordList(String userId, String currentPage, String pageRows, String verifyCode,
                                      String sessionId) {
        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("pageRows", pageRows);
        params.put("verifyCode", verifyCode);
        params.put("sessionId", sessionId);
        // Page values are Strings here, unlike the int pages of searchHistoryReport.
        return buildRequest("myRecord:recordList", params);
    }

    // method50--getMyRecordDetail
    public ApiRequest getMyRecordDetail(String recordId, String userId, String currentPage, String pageRows,
                                        String verifyCode, String sessionId) {
        params.put("recordId", recordId);
        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("pageRows", pageRows);
        params.put("verifyCode", verifyCode);
        params.put("sessionId", sessionId);
        // Sends the record id together with paging fields.
        return buildRequest("myRecord:recordDetail", params);
    }

    // method51--getDrugRemind
    public ApiRequest getDrugRemind(String userId, String recordId, String sessionId) {
        params.put("userId", userId);
        params.put("recordId", recordId);
        params.put("sessionId", sessionId);
        // Uses the myRecord:getDrugRemind entry.
        return buildRequest("myRecord:getDrugRemind", params);
    }

    // method52--insertCollectionUrl
    public ApiRequest addCollection(String sessionId, String cltTime, String cltTitle, String cltDesc, String imgUrl,
                                    String srcUrl, String targetId) {
        params.put("sessionId", sessionId);
        params.put("cltTime", cltTime);
        params.put("cltTitle", cltTitle);
        params.put("cltDesc", cltDesc);
        params.put("imgUrl", imgUrl);
        params.put("srcUrl", srcUrl);
        // The targetId argument is sent under "articleId".
        params.put("articleId", targetId);
        return buildRequest("addCollection", params);
    }

    // method53
    public ApiRequest findCollections(String sessionId) {
        params.put("sessionId", sessionId);
        // Only the session id is added.
        return buildRequest("findCollections", params);
    }

    // method54
    public ApiRequest hasCollection(String targetId, String sessionId) {
        // The targetId is sent as "articleId", matching addCollection.
        params.put("articleId", targetId);
        params.put("sessionId", sessionId);
        return buildRequest("hasCollection", params);
    }

    // method55
    public ApiRequest cancelCollection(String targetId, String sessionId) {
        // The same "articleId" key is used for removal.
        params.put("articleId", targetId);
        params.put("sessionId", sessionId);
        return buildRequest("cancelCollection", params);
    }

    // method56--上传文件
    public ApiRequest uploadFile(String userId, String type, String verifyCode, String sessionId, InputStream inputStream) {
        params.put("userId", userId);
        params.put("type", type);
        params.put("verifyCode", verifyCode);
        params.put("sessionId", sessionId);
        // type doubles as the productId that selects the upload URL, so "common" goes to the
        // common upload address. All four values put here are Strings, which satisfies the cast in
        // buildUploadRequest unless the map already holds non-String entries.
        return buildUploadRequest(type, params, inputStream);
    }

    // method57--得到已经支付处方
    public ApiRequest getHasPayPrenos(String hospitalCode, String registerFlow, String userId, String cardNo,
                                      String cardNoType, String typeId, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("registerFlow", registerFlow);
        params.put("userId", userId);
        params.put("cardNo", cardNo);
        params.put("cardNoType", cardNoType);
        params.put("typeId", typeId);
        params.put("sessionId", sessionId);
        // typeId is taken as a String here.
        return buildRequest("getHasPayPrenos", params);
    }

    // method58--获取处方信息
    public ApiRequest getPrenosInfo(String hospitalCode, String registerFlow, String userId, String cardNumber,
                                    String cardNoType, String typeId, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("registerFlow", registerFlow);
        params.put("userId", userId);
        // The constant is on the left of equals, so a null cardNoType gives false. In that case
        // the number is sent under "cardNo"; it goes under "patientId" only when cardNoType equals
        // the 病例号 type.
        if (CardResult.Card.Type.病例号.getType().equals(cardNoType)) {
            params.put("patientId", cardNumber);
        } else {
            params.put("cardNo", cardNumber);
        }
        params.put("cardNoType", cardNoType);
        params.put("typeId", typeId);
        params.put("sessionId", sessionId);
        return buildRequest("getPrenosInfo", params);
    }

    // method59-- 查询用户处方返回用药信息和处方信息
    public ApiRequest getUserPrenoDrugInfo(String hospitalCode, String userId, String registerDate, String sessionId) {
        params.put("hospitalCode", hospitalCode);
        params.put("userId", userId);
        params.put("registerDate", registerDate);
        params.put("sessionId", sessionId);
        // registerDate is passed through as a String with no format check.
        return buildRequest("getUserPrenoDrugInfo", params);
    }

    // method60-- 获取卖家banner
    public ApiRequest getProductBannerNew(String bannerType) {
        params.put("bannerType", bannerType);
        // Only bannerType is added.
        return buildRequest("getProductBannerNew", params);
    }

    // method61-- 健康档案列表查询
    public ApiRequest getRecordFileList(String currentUserId) {
        // The argument is sent under "userId".
        params.put("userId", currentUserId);
        return buildRequest("recordFileList", params);
    }

    // method62-- 添加健康档案
    public ApiRequest addRecordFile(MyRecordFile.MyFile myFile) {
        // Every field is read from myFile, so a null myFile throws NullPointerException at the
        // first getter. The getBirthday value goes under the key "birthDay".
        params.put("userId", myFile.getUserId());
        params.put("fileId", myFile.getFileId());
        params.put("sex", myFile.getSex());
        params.put("birthDay", myFile.getBirthday());
        params.put("height", myFile.getHeight());
        params.put("weight", myFile.getWeight());
        params.put("weightPercent", myFile.getWeightPercent());
        params.put("bloodType", myFile.getBloodType());
        params.put("maritalStatus", myFile.getMaritalStatus());
        params.put("bearingStatus", myFile.getBearingStatus());
        params.put("smoking", myFile.getSmoking());
        params.put("drink", myFile.getDrink());
        params.put("workIntensity", myFile.getWorkIntensity());
        params.put("regularDiet", myFile.getRegularDiet());
        params.put("regularSleep", myFile.getRegularSleep());
        params.put("takingDrugs", myFile.getTakingDrugs());
        params.put("medicalHistory", myFile.getMedicalHistory());
        params.put("familyHistory", myFile.getFamilyHistory());
        params.put("allergyHistory", myFile.getAllergyHistory());
        params.put("operationHistory", myFile.getOperationHistory());
        return buildRequest("addRecordFile", params);
    }



    // method65-- 查询药品列表
    public ApiRequest getDrugList(String userId, String sessionId, String currentPage, String pageRows) {
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("currentPage", currentPage);
        params.put("pageRows", pageRows);
        // Uses the myDrug:drugList configuration entry.
        return buildRequest("myDrug:drugList", params);
    }

    // method72 按步统计查询
    public ApiRequest queryUserStepInfo(final String idNo) {
        // Steps are queried by id number rather than by user id.
        params.put("idNo", idNo);
        return buildRequest("queryUserStepInfo", params);
    }

    // method63-- 添加吃药提醒
    public ApiRequest addDrug(String userId, String sessionId, String drugId, String drugName, String drugMethods,
                              String remindFlag, List<RemindTime> remindTimes, String remindStartTime, String repeatTimes,
                              String patientName, String drugNumber, String drugUnit, String eatReason, String eatDesc, String imageUrl) {
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("drugId", drugId);
        params.put("drugName", drugName);
        params.put("drugMethods", drugMethods);
        params.put("remindFlag", remindFlag);
        // remindTimes is serialized as a JSON array of RemindTime objects.
        params.put("remindTimes", remindTimes);
        params.put("remindStartTime", remindStartTime);
        params.put("repeatTimes", repeatTimes);
        params.put("patientName", patientName);
        params.put("drugNumber", drugNumber);
        params.put("drugUnit", drugUnit);
        params.put("eatReason", eatReason);
        params.put("eatDesc", eatDesc);
        params.put("imageUrl", imageUrl);
        // Uses the myDrug:addDrug entry.
        return buildRequest("myDrug:addDrug", params);
    }

    // method64-- 删除吃药提醒
    public ApiRequest deleteDrug(String userId, String sessionId, String drugId) {
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("drugId", drugId);
        // Uses the myDrug:delDrug entry.
        return buildRequest("myDrug:delDrug", params);
    }

    // method66-- 用户记录 添加步数数据
    public ApiRequest addUserStepInfo(final String idNo, final String gender, final String height, final String weight,
                                      final String curStep, final String targetStep, final String distance, final String calorie,
                                      final String fat, final String date) {
        params.put("idNo", idNo);
        params.put("gender", gender);
        params.put("height", height);
        params.put("weight", weight);
        params.put("curStep", curStep);
        params.put("targetStep", targetStep);
        params.put("distance", distance);
        params.put("calorie", calorie);
        params.put("fat", fat);
        params.put("date",date);
        // All step figures, including date, are Strings and are sent as given.
        return buildRequest("addUserStepInfo", params);
    }

    // method67 推荐人注册
    public ApiRequest refereeRegister(String phoneNumber, String userName, String actvId, String verifyCode) {
        params.put("phoneNumber",phoneNumber);
        params.put("userName",userName);
        params.put("actvId",actvId);
        params.put("verifyCode",verifyCode);
        // Four Strings go to refereeRegister.
        return buildRequest("refereeRegister", params);
    }

    // method68 新的医院搜索;增加区域编号
    public ApiRequest searchHospitalInfoNew(final String areaCode, final String keyWord) {
        params.put("areaCode", areaCode);
        // The keyWord argument is sent under "hospitalCode".
        params.put("hospitalCode", keyWord);
        return buildRequest("searchHospitalInfoNew", params);
    }

    // method69 新的医院详情
    public ApiRequest searchHospitalDetailNew(String hospitalId) {
        // The hospitalId argument is sent under "hospitalCode".
        params.put("hospitalCode", hospitalId);
        return buildRequest("searchHospitalDetailNew", params);
    }

    // method71 新的科室风采
    public ApiRequest searchDeptmentInfoNew(final String hospitalCode) {
        params.put("hospitalCode", hospitalCode);
        // Only hospitalCode is added.
        return buildRequest("searchDeptmentInfoNew", params);
    }

    // method70-- 推荐有礼
    public ApiRequest notifyRegisterByReferee(String refereeId, String userId, String userName, String userPhone) {
        params.put("refereeId", refereeId);
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("userPhone", userPhone);
        // Sends referee and new user details to notifyRegisterByReferee.
        return buildRequest("notifyRegisterByReferee", params);
    }

    // method72-- 百度科室风采列表
    public ApiRequest searchDeptmentBaidu(final String areaCode, final String hospitalCode, String baiduDeptId) {
        params.put("areaCode", areaCode);
        params.put("hospitalCode", hospitalCode);
        params.put("baiduDeptId", baiduDeptId);
        // baiduDeptId is sent alongside the area and hospital codes.
        return buildRequest("searchDeptmentBaidu", params);
    }

    // method72 按步统计排行
    public ApiRequest queryStepRankList(String periodType, String currentPage, String pageRows) {
        params.put("periodType",periodType);
        params.put("currentPage", currentPage);
        params.put("pageRows", pageRows);
        // Page values are Strings, so they appear quoted in the JSON.
        return buildRequest("queryStepRankList", params);
    }

    // method74 查询医院参数
    public ApiRequest searchHospitalParam(String hospitalCode, String date) {
        params.put("hospitalCode",hospitalCode);
        // The date argument is sent under the key "areaCode".
        params.put("areaCode", date);
        return buildRequest("searchHospitalParam", params);
    }
    
    

    /**********************************第三方授权接口******************************************************/
    // method75
    public ApiRequest getAuthSign( String openId, String sign) {
        // openId is sent as "appId" and sign as "channel".
        params.put("appId", openId);
        params.put("channel", sign);
        return buildRequest("getAuthSign", params);
    }
    //method76
    public ApiRequest getAuthUser( String openId, String sign, String authCode, String upUserId) {
        params.put("appId", openId);
        params.put("channel", sign);
        params.put("authCode", authCode);
        // upUserId is sent as "openId", after the same appId and channel mapping as getAuthSign.
        params.put("openId", upUserId);
        return buildRequest("getAuthUser", params);
    }
    //method77
    public ApiRequest authRegiste( String appId, String number,String str, String idcard , String mi ,String openId , String userId , String passWord) {
        // The keys do not follow the parameter names: appId goes to uid, number to userIdno, str
        // to username, idcard to phone, mi to checkCode and userId to authUserId.
        params.put("uid", appId);
        params.put("userIdno", number);
        params.put("username", str);
        params.put("phone", idcard);
        params.put("checkCode", mi);
        params.put("openId", openId);
        params.put("authUserId", userId);
        params.put("passWord", passWord);
        return buildRequest("authRegiste", params);
    }
    //method78
    public ApiRequest auth( String appId, String str, String number ,String mi, String openId, String userId) {
        // Here str goes to sessionId, number to username and mi to phone. checkCode is always "1"
        // and replaces any checkCode already in the map.
        params.put("uid", appId);
        params.put("sessionId", str);
        params.put("username", number);
        params.put("phone", mi);
        params.put("openId", openId);
        params.put("authUserId", userId);
        params.put("checkCode", "1");
        return buildRequest("auth", params);
    }
    //method79
    public ApiRequest modifyUserName( String appId, String str, String number) {
        // str is sent as "sessionId" and number as "username".
        params.put("uid", appId);
        params.put("sessionId", str);
        params.put("username", number);
        return buildRequest("modifyUserName", params);
    }
    //method80
    public ApiRequest isCert( String mi) {
        // The mi argument is sent as "sessionId".
        params.put("sessionId", mi);
        return buildRequest("isCert", params);
    }
    //method81
    public ApiRequest getUserYbInfo(final String currentUserId) {
        // The argument is sent under "userIdNo", with a capital N.
        params.put("userIdNo", currentUserId);
        return buildRequest("getUserYbInfo", params);
    }
    //method82
    public ApiRequest getExpertsAnswerList(final String currentPage,final String pageRows) {
        // Paging is sent as "pageNo" and "pageSize" instead of the currentPage and pageRows keys
        // used elsewhere.
        params.put("pageNo", currentPage);
        params.put("pageSize", pageRows);
        return buildRequest("getExpertsAnswerList", params);
    }
    //method83
    public ApiRequest getHealthInsuranceList(final String currentPage,final String pageRows) {
        // Same paging keys as getExpertsAnswerList.
        params.put("pageNo", currentPage);
        params.put("pageSize", pageRows);
        return buildRequest("getHealthInsuranceList", params);
    }
    
    //method84
    public ApiRequest getProductParam(final String currentPage) {
        // The argument is sent under "paramKey".
        params.put("paramKey", currentPage);
        return buildRequest("getProductParam", params);
    }
    
    //method84
    public ApiRequest buyci(String buyUserId, String sessionId, String ciId, String ciName) {
        // The four Strings go to the buyci server method.
        params.put("buyUserId", buyUserId);
        params.put("sessionId", sessionId);
        params.put("ciId", ciId);
        params.put("ciName", ciName);
        return buildRequest("buyci", params);
    }
    

    
    /**
     * A non-static inner class, so each ApiRequest keeps a reference to the ApiRequests that built
     * it and can only be created through an instance. It adds the target URL to the body and
     * parameters held by RequestParams, so one object carries everything needed to send the call.
     */
    public class ApiRequest extends RequestParams {
        /**
         * Stays null until setUrl is called. It can be "" when getServerUrl finds a configuration
         * without a usable entry.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
