/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters, or null if any exception occurs, such as a null input.
 */
package com.prirator.mm.common.util;

import java.security.MessageDigest;

/** * 对String类型字符串md5加密算法 * */
public class Md5Util {

    /** *  将字符串转化为Md5的规定格式数据类型
     * @param content
     * @return
     */
    public static String md5(String content) {
        try {// Create MD5 Hash
            byte[] scContent = content.getBytes("UTF-8");
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(scContent);
            byte messageDigest[] = m.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255. For example, -1 becomes
                // 255, which is "ff".
                int v = messageDigest[i] & 0xFF;
                // Values below 16 print as a single hex digit, so a leading 0 is added to keep two
                // characters per byte. For example, 10 becomes "0a".
                if (v < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(v));
            }
            return (hexString.toString()).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

}
