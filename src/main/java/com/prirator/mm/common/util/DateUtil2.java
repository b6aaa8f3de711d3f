/*
 * Static helpers for a seven-character weekday repeat mask and for today's date. Character 0 of
 * the mask is Sunday and characters 1 through 6 are Saturday down to Monday, as weekdayName maps
 * them. decimalToBinaryString and binaryToDecimalString convert the mask to and from its decimal
 * form.
 */
package com.prirator.mm.common.util;

import java.util.Calendar;
import java.util.Locale;

public class DateUtil2 {

    /**
     * 二进制字符串转换成十进制
     **/
    public static String binaryToDecimalString(String decimal) {
        String binaryString = "0";
        try {
            int temp = Integer.parseInt(decimal, 2);
            // A parsed value outside 0..128 and unparsable input both yield "0"; for example
            // "1000001" parses to 65 and returns "65".
            if (temp >= 0 && temp <= 128) {
                binaryString = temp + "";
            }
        }
        catch (NumberFormatException e) {
        }
        return binaryString;
    }

    /**
     * 十进制字符串转换成二进制
     **/
    public static String decimalToBinaryString(String decimal) {
        String binaryString = "0000000";
        try {
            int temp = Integer.valueOf(decimal);
            // Only 1..127 are encoded, left-padded with zeros to seven characters: "5" becomes
            // "101" and then "0000101". Zero, negatives, 128 and above, or non-numbers give
            // "0000000".
            if (temp < 128 && temp > 0) {
                binaryString = String.format("%7s", Integer.toBinaryString(temp)).replace(' ', '0');
            }
        }
        catch (NumberFormatException e) {
        }
        return binaryString;
    }

    /**
     * 二进制字符串转换成对应的星期名称
     */
    public static String binaryToWeekdays(String repeatBinaryString) {
        String repeatString = "";
        char[] binaryCharArray = repeatBinaryString.toCharArray();
        if (binaryCharArray[0] == '1') {
            repeatString = weekdayName(0) + " ";
        }
        // Walks from the last character down to index 1, so Monday comes first after the Sunday
        // prefix: "1000011" gives "周日 周一 周二". An empty string fails earlier, at
        // binaryCharArray[0].
        for (int i = binaryCharArray.length - 1; i > 0; i--) {
            if (binaryCharArray[i] == '1') {
                repeatString += weekdayName(i) + " ";
            }
        }
        return repeatString.trim();
    }

    /**
     * 获取每周1-周日
     */
    public static String weekdayName(int index) {
        String weekdayName = "";
        switch (index) {
            case 0:
                weekdayName = "周日";
                break;
            case 1:
                weekdayName = "周六";
                break;
            case 2:
                weekdayName = "周五";
                break;
            case 3:
                weekdayName = "周四";
                break;
            case 4:
                weekdayName = "周三";
                break;
            case 5:
                weekdayName = "周二";
                break;
            case 6:
                weekdayName = "周一";
                break;
        }
        return weekdayName;
    }

    /**
     * 获取当前日期
     */
    public static String currentDate() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1. Month and day are not zero-padded, so
        // single-digit values print as one digit.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        return year + "-" + month + "-" + day;
    }
}
