package com.galrebex.accounting.datewidget.util;

/**
 * Writes numbers with other digit shapes for the date widget.
 */
public class ArabicReshape {

    /**
     * Extended Arabic-Indic (Persian) digits, index = digit value.
     */
    public static char[] persianDigits = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /**
     * Replaces each digit 0-9 of text with digits[value]; other characters are kept.
     */
    public static String convertToArabicNumber(String text, char[] digits) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c >= '0' && c <= '9' ? digits[c - '0'] : c);
        }
        return sb.toString();
    }
}
