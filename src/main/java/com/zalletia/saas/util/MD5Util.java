/*
 * Hashes a string's UTF-8 bytes with MD5 and turns the digest into 32 lowercase hex characters
 * through PublicUtils.encodeHexString.
 */
package com.zalletia.saas.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

    /**
     * @return 32位小写十六进制摘要（UTF-8 编码）
     */
    public static String MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return PublicUtils.encodeHexString(md.digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
