// Thin replacement for iText 5's Phrase (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL).
// In iText a Paragraph is a Phrase (the app passes Paragraphs where Phrases are asked for), so this
// Phrase is built on OpenPDF's Paragraph and Paragraph below extends it. Added to a cell or drawn with
// ColumnText, only its chunks count, as with a plain phrase.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Paragraph {
    public Phrase() {
    }
}
