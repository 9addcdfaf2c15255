// Small replacement for ksoap2's SoapEnvelope (ksoap2-android is not on Maven Central): writes and
// reads the SOAP 1.1 Envelope/Header/Body frame; the body itself is left to the subclass.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** What the call sends. */
    public Object bodyOut;
    /** What the call received: the first element of the response body. */
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.startDocument("UTF-8", null);
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    /**
     * Reads the response up to the first element inside Body and hands it to parseBody.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                    && ENV.equals(parser.getNamespace())) {
                event = parser.nextTag();
                if (event == XmlPullParser.START_TAG)
                    parseBody(parser);
                return;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("no SOAP Body in the response");
    }

    protected void writeBody(XmlSerializer writer) throws IOException {
    }

    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
    }
}
