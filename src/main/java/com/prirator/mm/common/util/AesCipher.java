/*
 * Encrypts and decrypts strings with AES under one key held in a class field, carrying the
 * ciphertext as Base64 text. encrypt takes UTF-8 text to Base64 ciphertext and decrypt reverses
 * it. Both build the key through buildKey, and both print the stack trace and return null on any
 * exception.
 */
package com.prirator.mm.common.util;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher{
	private static String key = "AES_KEY_16_CHARS";
    static {
        // Runs once when the class loads, so the "BC" provider that encrypt asks for by name is
        // registered before either method can run.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }
 
    public static String encrypt(String src){
        try {
            byte[] input = src.getBytes("UTF-8");
            Key key1 = buildKey(key.getBytes());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, key1);
 
            // PKCS7 padding rounds the output up to the next multiple of 16 bytes: a 5-byte input
            // gives 16 bytes, and a 16-byte input gives 32.
            byte[] cipherText = cipher.doFinal(input);
            //Base64
            String str= new com.thoughtworks.xstream.core.util.Base64Encoder().encode(cipherText);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
 
    public static String decrypt(String src) {
    	  com.thoughtworks.xstream.core.util.Base64Encoder b = new com.thoughtworks.xstream.core.util.Base64Encoder();
        try {
            byte[] input =b.decode(src);
            Key key1 = buildKey(key.getBytes());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key1);
            byte[] plainText = cipher.doFinal(input);
            return new String(plainText);

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public static Key buildKey(byte[] byteKey) throws Exception {
        // The byte array must have a valid AES key length (16, 24 or 32 bytes). Otherwise
        // cipher.init throws, and the caller catches it and returns null.
        return new SecretKeySpec(byteKey, "AES");
    }
}
