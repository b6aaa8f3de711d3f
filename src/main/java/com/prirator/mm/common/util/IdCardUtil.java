/*
 * Checks resident ID numbers by length, digit pattern and the embedded birth date. The
 * 18-character form must also have a correct weighted mod-11 check character.
 */
package com.prirator.mm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验
 */
public class IdCardUtil {

    /**
     * 18位身份证号前17位的加权因子
     */
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 校验码，按加权和除以11的余数取
     */
    private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 15位（全数字）或18位（17位数字加校验码0-9/X）且出生日期有效；18位时校验码须正确
     */
    public static boolean isValidIdNo(String idNo) {
        if (idNo == null) {
            return false;
        }
        if (idNo.length() == 15) {
            // The 15-digit form holds a two-digit year at positions 6 to 11, so "19" is prefixed
            // to make yyyyMMdd.
            return idNo.matches("\\d{15}") && isValidDate("19" + idNo.substring(6, 12));
        }
        if (idNo.length() != 18 || !idNo.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        if (!isValidDate(idNo.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHT[i];
        }
        // Example: a weighted sum of 134 gives 134 % 11 = 2, which maps to 'X'. A lowercase x is
        // accepted because of toUpperCase.
        return Character.toUpperCase(idNo.charAt(17)) == CHECK_CODE[sum % 11];
    }

    /**
     * yyyyMMdd格式的日期是否存在且不晚于今天
     */
    private static boolean isValidDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as a 30th of February instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(date);
            return !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
