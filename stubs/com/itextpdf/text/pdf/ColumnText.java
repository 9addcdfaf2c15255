// Thin replacement for iText 5's ColumnText (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;
import com.lowagie.text.pdf.PdfContentByte;

public class ColumnText {
    private ColumnText() {
    }

    /**
     * Writes one line of text at (x, y) with the given alignment and rotation (degrees).
     */
    public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y,
                                       float rotation) {
        com.lowagie.text.pdf.ColumnText.showTextAligned(canvas, alignment, phrase, x, y, rotation);
    }
}
