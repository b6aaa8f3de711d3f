/*
 * Parses the raw Alipay authorization result string into status, result code, auth code and open
 * id. The constructor splits the outer string on semicolons and unwraps key={...} parts through
 * getValue, then splits the inner result on ampersands and strips quotes. isAuthSuccess reads only
 * the parsed status and code.
 */
package com.prirator.mm.entity.alipay;

import android.text.TextUtils;

/**
 * 支付宝授权结果，由AuthTask.auth返回的串解析而来：
 * resultStatus={9000};memo={...};result={success=true&result_code=200&auth_code=...&alipay_open_id=...}
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(String rawResult) {
        // Null or empty input leaves every field null, and isAuthSuccess then returns false.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
            // The = in this prefix keeps the resultStatus part from also matching here.
            if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            }
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example: result success=true&result_code=200&auth_code=A1 gives resultCode 200 and
        // authCode A1; success and unknown keys are ignored.
        for (String value : result.split("&")) {
            if (value.startsWith("alipay_open_id=")) {
                alipayOpenId = removeQuotes(value.substring("alipay_open_id=".length()));
            }
            if (value.startsWith("auth_code=")) {
                authCode = removeQuotes(value.substring("auth_code=".length()));
            }
            if (value.startsWith("result_code=")) {
                resultCode = removeQuotes(value.substring("result_code=".length()));
            }
        }
    }

    private String getValue(String content, String key) {
        // Example: content resultStatus={9000} with key resultStatus gives 9000; a part without
        // the opening or closing brace gives an empty string.
        String prefix = key + "={";
        if (!content.startsWith(prefix) || !content.endsWith("}")) {
            return "";
        }
        return content.substring(prefix.length(), content.length() - 1);
    }

    private String removeQuotes(String str) {
        // The length check stops a lone quote character from reaching substring(1, 0), which would
        // throw; a quoted value such as "200" becomes 200.
        if (str.startsWith("\"") && str.endsWith("\"") && str.length() > 1) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * resultStatus为9000且result_code为200时授权成功
     */
    public boolean isAuthSuccess() {
        // TextUtils.equals accepts nulls, so missing values give false instead of an exception.
        return TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200");
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
