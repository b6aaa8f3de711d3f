// Stand-in for AndBase's AbDateUtil: format a date with a pattern.
package com.ab.util;

import java.util.Date;

public class AbDateUtil {

    public static String getStringByFormat(Date date, String format) {
        return com.ab.c.b.a(date, format);
    }
}
