// Thin replacement for iText 5's Document (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL).
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class Document extends com.lowagie.text.Document {
    public Document(Rectangle pageSize) {
        super(pageSize);
    }
}
