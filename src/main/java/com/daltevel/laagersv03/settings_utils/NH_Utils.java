/*
 * Holds a static helper that hashes a string with MD5 and writes the digest as hex.
 */
package com.daltevel.laagersv03.settings_utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NH_Utils {

    /**
     * MD5 of the string's UTF-8 bytes as 32 lowercase hex characters, each byte zero-padded.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so -1 prints as ff rather than
                // ffffffff, and %02x pads 10 to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This is reached only when MD5 or UTF-8 is missing; a null s throws from getBytes
        // instead.
        return "";
    }
}
