package com.galrebex.accounting.util;

/**
 * Standard Base64 (RFC 4648 alphabet, padded) on one line, as used for the payment page
 * payloads and store receipts.
 */
public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
