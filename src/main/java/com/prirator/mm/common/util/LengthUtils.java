/*
 * Counts a width-style length where each UTF-16 char below 0x80 counts 1 and any other char counts
 * 2.
 */
package com.prirator.mm.common.util;

/**
 * 字符串长度计算
 */
public class LengthUtils {

    /**
     * 按字节计算长度：ASCII字符算1个，其余（如汉字）算2个；null为0
     */
    public static int getByteLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // For example, "a中" gives 1 + 2 = 3.
            length += str.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }
}
