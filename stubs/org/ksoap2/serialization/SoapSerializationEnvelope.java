/*
 * Replacement of outside code (the ksoap2 SOAP client): the envelope that writes a SoapObject as
 * the request body and reads the answer's body into SoapObject / SoapPrimitive values.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * .NET style: the operation element declares the service namespace as the default one and
     * the parameters are in it, &lt;Op xmlns="ns"&gt;&lt;param&gt;value&lt;/param&gt;&lt;/Op&gt;.
     * Otherwise the operation is prefixed and the parameters are unqualified.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Sets bodyOut. */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The answer: the single child of the response element (SoapPrimitive for text, SoapObject
     * for an element with children or an empty one, null for a nil one). No child gives null,
     * several give a Vector of them. A SOAP fault is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) bodyIn;
        int count = response.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return response.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < count; i++) {
            all.add(response.getProperty(i));
        }
        return all;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            super.writeBody(writer);
            return;
        }
        SoapObject body = (SoapObject) bodyOut;
        String ns = body.getNamespace() == null ? "" : body.getNamespace();
        if (dotNet) {
            writer.setPrefix("", ns);
        }
        writer.startTag(ns, body.getName());
        if (!dotNet && encodingStyle != null) {
            writer.attribute(env, "encodingStyle", encodingStyle);
        }
        writeProperties(writer, body, dotNet ? ns : "");
        writer.endTag(ns, body.getName());
    }

    /** Writes each property as a child element in the given namespace. */
    private void writeProperties(XmlSerializer writer, SoapObject object, String ns) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String pns = object.getPropertyNamespace(i) != null ? object.getPropertyNamespace(i) : ns;
            String pname = object.getPropertyName(i);
            Object value = object.getProperty(i);
            writer.startTag(pns, pname);
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value, ns);
            } else {
                writer.text(value.toString());
            }
            writer.endTag(pns, pname);
        }
    }

    /** Reads the body's first element into bodyIn as a SoapObject, or a fault as a SoapFault. */
    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            if (bodyIn == null && env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                SoapFault fault = new SoapFault(version);
                fault.parse(parser);
                bodyIn = fault;
            } else if (bodyIn == null) {
                Object read = readElement(parser);
                // the response element is always read as an object, even with text only
                bodyIn = read instanceof SoapObject ? read
                        : new SoapObject(parser.getNamespace(), SoapObject.ANY_TYPE);
            } else {
                skip(parser);
            }
            parser.nextTag();
        }
    }

    /**
     * Reads the element the parser is on (left on its end tag): null when xsi:nil (or xsi:null)
     * is true, a SoapObject when it has child elements or no text at all, else a SoapPrimitive
     * with its text.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = false;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String an = parser.getAttributeName(i);
            if (XSI.equals(parser.getAttributeNamespace(i)) && ("nil".equals(an) || "null".equals(an))) {
                nil = "true".equalsIgnoreCase(parser.getAttributeValue(i).trim())
                        || "1".equals(parser.getAttributeValue(i).trim());
            }
        }
        SoapObject object = new SoapObject(ns, SoapObject.ANY_TYPE);
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String cns = parser.getNamespace();
                String cname = parser.getName();
                object.addProperty(cns, cname, readElement(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, name);
        if (nil) {
            return null;
        }
        if (object.getPropertyCount() > 0 || text.toString().trim().length() == 0) {
            return object;
        }
        return new SoapPrimitive(ns, name, text.toString());
    }
}
