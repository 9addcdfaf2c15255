package com.galrebex.accounting.common;

import android.content.Context;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.MyApplication;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Writes Persian text into a PDF phrase. The PDF writer neither joins Arabic letters nor orders
 * right-to-left text, so the text is shaped here (each letter replaced by its initial, medial,
 * final or isolated presentation form) and put in visual order: the whole string is reversed,
 * then each run of digits and Latin letters is turned back. The glyphs come from the app's
 * BYEKAN font asset, read once through BaseActivity.mactivity; without it the PDF's standard
 * font is used.
 */
public class PersianTextPdf {

    private static BaseFont baseFont;

    /**
     * Letter, isolated, final, initial, medial. A 0 initial form marks a letter that joins only to
     * the letter before it.
     */
    private static final char[][] FORMS = {
            {'\u0621', '\uFE80', '\uFE80', 0, 0},
            {'\u0622', '\uFE81', '\uFE82', 0, 0},
            {'\u0623', '\uFE83', '\uFE84', 0, 0},
            {'\u0624', '\uFE85', '\uFE86', 0, 0},
            {'\u0625', '\uFE87', '\uFE88', 0, 0},
            {'\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'},
            {'\u0627', '\uFE8D', '\uFE8E', 0, 0},
            {'\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92'},
            {'\u0629', '\uFE93', '\uFE94', 0, 0},
            {'\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98'},
            {'\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C'},
            {'\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'},
            {'\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4'},
            {'\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'},
            {'\u062F', '\uFEA9', '\uFEAA', 0, 0},
            {'\u0630', '\uFEAB', '\uFEAC', 0, 0},
            {'\u0631', '\uFEAD', '\uFEAE', 0, 0},
            {'\u0632', '\uFEAF', '\uFEB0', 0, 0},
            {'\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'},
            {'\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'},
            {'\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC'},
            {'\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0'},
            {'\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4'},
            {'\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8'},
            {'\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC'},
            {'\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0'},
            {'\u0640', '\u0640', '\u0640', '\u0640', '\u0640'},
            {'\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4'},
            {'\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8'},
            {'\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC'},
            {'\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'},
            {'\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'},
            {'\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'},
            {'\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC'},
            {'\u0648', '\uFEED', '\uFEEE', 0, 0},
            {'\u0649', '\uFEEF', '\uFEF0', 0, 0},
            {'\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4'},
            {'\u067E', '\uFB56', '\uFB57', '\uFB58', '\uFB59'},
            {'\u0686', '\uFB7A', '\uFB7B', '\uFB7C', '\uFB7D'},
            {'\u0698', '\uFB8A', '\uFB8B', 0, 0},
            {'\u06A9', '\uFB8E', '\uFB8F', '\uFB90', '\uFB91'},
            {'\u06AF', '\uFB92', '\uFB93', '\uFB94', '\uFB95'},
            {'\u06CC', '\uFBFC', '\uFBFD', '\uFBFE', '\uFBFF'},
    };

    /**
     * Alef variant, lam-alef isolated, lam-alef final.
     */
    private static final char[][] LAM_ALEF = {
            {'\u0622', '\uFEF5', '\uFEF6'},
            {'\u0623', '\uFEF7', '\uFEF8'},
            {'\u0625', '\uFEF9', '\uFEFA'},
            {'\u0627', '\uFEFB', '\uFEFC'},
    };

    public static void addText(String text, Phrase phrase, int size, BaseColor color) {
        if (text == null) {
            text = "";
        }
        Font font = new Font(getBaseFont(), size, Font.NORMAL, color);
        phrase.add(new Chunk(toVisual(shape(text)), font));
    }

    private static synchronized BaseFont getBaseFont() {
        if (baseFont != null) {
            return baseFont;
        }
        Context context = BaseActivity.mactivity;
        if (context != null) {
            try {
                InputStream in = context.getAssets().open(MyApplication.FONT_IRANYekan);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                baseFont = BaseFont.createFont("BYEKAN.TTF", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, true,
                        out.toByteArray(), null);
                return baseFont;
            } catch (Exception e) {
                baseFont = null;
            }
        }
        try {
            return BaseFont.createFont();
        } catch (Exception e) {
            throw new IllegalStateException("No font for the PDF text", e);
        }
    }

    private static char[] formsOf(char c) {
        for (char[] row : FORMS) {
            if (row[0] == c) {
                return row;
            }
        }
        return null;
    }

    private static boolean joinsBoth(char c) {
        char[] row = formsOf(c);
        return row != null && row[3] != 0;
    }

    private static char lamAlef(char alef, boolean joinedBefore) {
        for (char[] row : LAM_ALEF) {
            if (row[0] == alef) {
                return joinedBefore ? row[2] : row[1];
            }
        }
        return 0;
    }

    /**
     * Replaces each Arabic or Persian letter by its contextual form, in logical order. A letter
     * joins the one before it when that one joins on both sides; ZWNJ and any other character
     * break the joining.
     */
    static String shape(String text) {
        StringBuilder out = new StringBuilder();
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            char[] row = formsOf(c);
            if (row == null) {
                out.append(c);
                continue;
            }
            boolean joinedBefore = i > 0 && joinsBoth(text.charAt(i - 1));
            if (c == '\u0644' && i + 1 < n) {
                char lig = lamAlef(text.charAt(i + 1), joinedBefore);
                if (lig != 0) {
                    out.append(lig);
                    i++;
                    continue;
                }
            }
            boolean joinsNext = row[3] != 0 && i + 1 < n && formsOf(text.charAt(i + 1)) != null;
            char form;
            if (joinedBefore && joinsNext) {
                form = row[4];
            } else if (joinedBefore) {
                form = row[2];
            } else if (joinsNext) {
                form = row[3];
            } else {
                form = row[1];
            }
            out.append(form);
        }
        return out.toString();
    }

    private static boolean isRtl(char c) {
        return !Character.isDigit(c)
                && ((c >= '\u0600' && c <= '\u06FF') || (c >= '\uFB50' && c <= '\uFDFF') || (c >= '\uFE70' && c <= '\uFEFF'));
    }

    private static boolean isLtr(char c) {
        return Character.isLetterOrDigit(c) && !isRtl(c);
    }

    /**
     * Text without any right-to-left letter is returned as it is. Otherwise the string is reversed,
     * brackets are mirrored, and every run of left-to-right letters and digits (with the , . / : -
     * between them) is put back in reading order.
     */
    static String toVisual(String text) {
        boolean hasRtl = false;
        for (int i = 0; i < text.length(); i++) {
            if (isRtl(text.charAt(i))) {
                hasRtl = true;
                break;
            }
        }
        if (!hasRtl) {
            return text;
        }
        char[] chars = new StringBuilder(text).reverse().toString().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '(') {
                chars[i] = ')';
            } else if (chars[i] == ')') {
                chars[i] = '(';
            }
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < chars.length) {
            if (!isLtr(chars[i])) {
                out.append(chars[i]);
                i++;
                continue;
            }
            int end = i;
            int j = i;
            while (j < chars.length && (isLtr(chars[j]) || ",./:-".indexOf(chars[j]) >= 0)) {
                if (isLtr(chars[j])) {
                    end = j;
                }
                j++;
            }
            for (int k = end; k >= i; k--) {
                out.append(chars[k]);
            }
            i = end + 1;
        }
        return out.toString();
    }
}
