// Thin replacement for iText 5's Paragraph (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL).
package com.itextpdf.text;

public class Paragraph extends Phrase {
    public Paragraph() {
    }

    public Paragraph(String string) {
        add(string);
    }
}
