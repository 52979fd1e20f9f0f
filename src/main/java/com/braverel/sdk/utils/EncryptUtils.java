/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.braverel.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {
    /**
     * UTF-8字符串的MD5, 小写十六进制
     */
    public static String md5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0..255 and %02x pads to two digits, so byte 0x0a prints as 0a,
                // not a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required of every Java platform, so this branch is not expected to run;
            // wrapping it as unchecked keeps md5 free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
