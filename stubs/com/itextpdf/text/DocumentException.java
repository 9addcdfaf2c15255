// Thin replacement for iText 5's DocumentException (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL); it is OpenPDF's DocumentException, so what OpenPDF throws is caught as this.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {
    public DocumentException(String message) {
        super(message);
    }
}
