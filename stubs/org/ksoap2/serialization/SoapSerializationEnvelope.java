// Small replacement for ksoap2's SoapSerializationEnvelope: writes the outgoing SoapObject as the body
// element with one child element per property, and reads the response body element back into a
// SoapObject (text-only children become Strings). getResponse gives the first result, as ksoap2 does.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the properties are written in the namespace of the request element. */
    public boolean dotNet;
    private String faultString;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the response element (a String for a plain value, else a SoapObject);
     * null when it has none. A SOAP fault in the response is thrown here.
     */
    public Object getResponse() throws IOException {
        if (faultString != null)
            throw new IOException("SOAP fault: " + faultString);
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject response = (SoapObject) bodyIn;
        return response.propertyValues.isEmpty() ? null : response.propertyValues.get(0);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject))
            return;
        writeObject(writer, (SoapObject) bodyOut, true);
    }

    private void writeObject(XmlSerializer writer, SoapObject object, boolean top) throws IOException {
        String namespace = object.namespace == null ? "" : object.namespace;
        if (top && dotNet)
            writer.setPrefix("", namespace);
        writer.startTag(namespace, object.name);
        String childNamespace = dotNet ? namespace : "";
        for (int i = 0; i < object.propertyNames.size(); i++) {
            Object value = object.propertyValues.get(i);
            if (value instanceof SoapObject) {
                writeObject(writer, (SoapObject) value, false);
                continue;
            }
            writer.startTag(childNamespace, object.propertyNames.get(i));
            if (value == null)
                writer.attribute(XSI, "nil", "true");
            else
                writer.text(value.toString());
            writer.endTag(childNamespace, object.propertyNames.get(i));
        }
        writer.endTag(namespace, object.name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        faultString = null;
        if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
            SoapObject fault = readObject(parser);
            Object text = null;
            for (int i = 0; i < fault.propertyNames.size(); i++)
                if ("faultstring".equals(fault.propertyNames.get(i)))
                    text = fault.propertyValues.get(i);
            faultString = text != null ? text.toString() : fault.toString();
            bodyIn = fault;
            return;
        }
        bodyIn = readObject(parser);
    }

    /**
     * Reads the element the parser stands on (START_TAG) up to its END_TAG.
     */
    private SoapObject readObject(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
            object.addProperty(name, readValue(parser, nil));
        }
        return object;
    }

    /**
     * A child element: its text, or a SoapObject when it holds elements.
     */
    private Object readValue(XmlPullParser parser, boolean nil) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        SoapObject nested = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            int event = parser.getEventType();
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (nested == null)
                    nested = new SoapObject(namespace, name);
                boolean childNil = "true".equals(parser.getAttributeValue(XSI, "nil"));
                nested.addProperty(parser.getName(), readValue(parser, childNil));
            }
        }
        if (nested != null)
            return nested;
        return nil ? null : text.toString();
    }
}
