/*
 * Replacement of outside code (the ksoap2 SOAP client): a SOAP fault sent by the server. It is an
 * IOException, so the callers' IOException handlers receive it.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    /** SOAP 1.1 faultcode, or the SOAP 1.2 Code/Value. */
    public String faultcode;
    /** SOAP 1.1 faultstring, or the SOAP 1.2 Reason/Text. */
    public String faultstring;
    /** SOAP 1.1 faultactor, or the SOAP 1.2 Role. */
    public String faultactor;
    /** The text of the detail (1.1) or Detail (1.2) element, if any. */
    public String detail;

    public final int version;

    public SoapFault() {
        this(SoapEnvelope.VER11);
    }

    public SoapFault(int version) {
        this.version = version;
    }

    /** Reads a Fault element: the parser is on its start tag and is left on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        parser.require(XmlPullParser.START_TAG, ns, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                faultstring = parser.nextText();
            } else if ("faultactor".equals(name) || "Role".equals(name)) {
                faultactor = parser.nextText();
            } else if ("Code".equals(name)) {
                faultcode = firstChildText(parser, "Value");
            } else if ("Reason".equals(name)) {
                faultstring = firstChildText(parser, "Text");
            } else if ("detail".equals(name) || "Detail".equals(name)) {
                detail = allText(parser);
            } else {
                SoapEnvelope.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "Fault");
    }

    private static String firstChildText(XmlPullParser parser, String child)
            throws IOException, XmlPullParserException {
        String text = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (text == null && child.equals(parser.getName())) {
                text = parser.nextText();
            } else {
                SoapEnvelope.skip(parser);
            }
        }
        return text;
    }

    private static String allText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        return text.toString().trim();
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}
