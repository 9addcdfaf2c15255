// Thin replacement for iText 5's BaseFont (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL): wraps an OpenPDF BaseFont.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;
    public static final boolean EMBEDDED = com.lowagie.text.pdf.BaseFont.EMBEDDED;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    /**
     * Helvetica, not embedded.
     */
    public static BaseFont createFont() throws DocumentException, IOException {
        return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont());
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded, boolean cached,
                                      byte[] ttfAfm, byte[] pfb) throws DocumentException, IOException {
        return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded, cached, ttfAfm, pfb));
    }

    /**
     * The OpenPDF font this stands for (used by com.itextpdf.text.Font).
     */
    public com.lowagie.text.pdf.BaseFont toOpenPdf() {
        return font;
    }
}
