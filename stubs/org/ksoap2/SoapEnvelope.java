/*
 * Replacement of outside code (the ksoap2 SOAP client, which no registry serves here): the SOAP
 * envelope. It writes the request envelope with kxml2 and reads the answer's envelope; the
 * serialization subclass turns the body into SoapObject / SoapPrimitive.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;
    /** SOAP 1.2 */
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String ENC2003 = "http://www.w3.org/2003/05/soap-encoding";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The request body, written into soap:Body. */
    public Object bodyOut;
    /** The answer's body: the body's first element as read, or a SoapFault. */
    public Object bodyIn;
    /** Elements written into soap:Header; none when null. */
    public Element[] headerOut;
    /** Written as soap:encodingStyle on the Body of a request that is not in .NET style. */
    public String encodingStyle;

    public final int version;
    /** The envelope namespace of this version. */
    public final String env;
    public final String enc;

    public SoapEnvelope(int version) {
        this.version = version;
        if (version == VER12) {
            env = ENV2003;
            enc = ENC2003;
        } else {
            env = ENV;
            enc = ENC;
        }
    }

    /** Writes the whole envelope: Header (when headerOut is set) and Body. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        if (headerOut != null) {
            writer.startTag(env, "Header");
            for (Element element : headerOut) {
                if (element != null) {
                    element.write(writer);
                }
            }
            writer.endTag(env, "Header");
        }
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /** Writes bodyOut; here only a kdom element can be written. */
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof Element) {
            ((Element) bodyOut).write(writer);
        }
    }

    /**
     * Reads an answer envelope. The Envelope must be in this version's namespace; Header is
     * skipped; the Body is handed to parseBody.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /**
     * Called on the Body start tag, must leave the parser on the Body end tag. Here only a
     * fault is kept (as a SoapFault); the serialization envelope reads the answer's values.
     */
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            if (bodyIn == null && env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                SoapFault fault = new SoapFault(version);
                fault.parse(parser);
                bodyIn = fault;
            } else {
                skip(parser);
            }
            parser.nextTag();
        }
    }

    /** Skips the element whose start tag the parser is on, leaving it on the matching end tag. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
