// Stand-in for AndBase's obfuscated date helper com.ab.c.b: parse and format dates with a pattern,
// and name the weekday of a date string.
package com.ab.c;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class b {

    private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

    /** Parses text with the pattern; null when it does not match. */
    public static Date a(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Formats the date with the pattern; "" for a null date. */
    public static String a(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Formats a time in milliseconds with the pattern. */
    public static String a(long millis, String pattern) {
        return a(new Date(millis), pattern);
    }

    /** The current time formatted with the pattern. */
    public static String a(String pattern) {
        return a(new Date(), pattern);
    }

    /** The weekday ("星期一" ...) of a date string read with the pattern; "" when it does not parse. */
    public static String b(String text, String pattern) {
        Date date = a(text, pattern);
        if (date == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTime(date);
        return WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
