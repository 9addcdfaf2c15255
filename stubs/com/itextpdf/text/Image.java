// Thin replacement for iText 5's Image (iText is AGPL and not used): hands on to OpenPDF 2.0.5 (com.lowagie.text, LGPL/MPL): getInstance reads the picture with OpenPDF and copies it into this type.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
    private Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imgb) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(imgb));
    }
}
