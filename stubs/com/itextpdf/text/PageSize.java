// Thin replacement for iText 5's PageSize (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL).
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class PageSize {
    public static final Rectangle A4 = com.lowagie.text.PageSize.A4;

    private PageSize() {
    }
}
