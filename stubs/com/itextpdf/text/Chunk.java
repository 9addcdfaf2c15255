// Thin replacement for iText 5's Chunk (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL).
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {
    public Chunk(String content, Font font) {
        super(content, font);
    }
}
