package com.galrebex.accounting.libs;

import java.security.MessageDigest;

/**
 * String helpers used to build the secure code from the device id.
 */
public class Encoder {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters. Gives "" if MD5 is unavailable.
     */
    public static String Md5Hash(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The characters in reverse order, so "abc" gives "cba".
     */
    public static String Reverse(String value) {
        return new StringBuilder(value).reverse().toString();
    }
}
