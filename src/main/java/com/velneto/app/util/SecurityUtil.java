/*
 * Computes MD5 digests as 32-character lowercase hex. md5 encodes strings as UTF-8 first, so the
 * same text always gives the same name.
 */
package com.velneto.app.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能：加密工具
 */
public class SecurityUtil {

    /**
     * MD5摘要，32位小写十六进制
     */
    public static String getMD5(byte[] source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, and %02x pads to two digits, so
                // byte 0x0a gives "0a", not "a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns a checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 字符串(UTF-8)的MD5，用作缓存文件名
     */
    public static String md5(String str) {
        return getMD5(str.getBytes(Charset.forName("UTF-8")));
    }
}
