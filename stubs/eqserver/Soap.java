/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): reading SOAP 1.1 / 1.2
 * requests as ksoap2 (dotNet) sends them and writing the answers in the contract's forms.
 */
package eqserver;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** SOAP request parsing and response writing (contract section 1). */
public final class Soap {
    public static final String NS11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String NS12 = "http://www.w3.org/2003/05/soap-envelope";

    private Soap() {
    }

    /** A parsed request: the body element (the operation), its parameters, the MySoapHeader. */
    public static final class Request {
        /** Envelope namespace (NS11 or NS12). */
        public String envelopeNs = NS11;
        /** Local name of the body element = operation name. */
        public String op;
        /** Namespace of the body element (answered in the same namespace). */
        public String opNs = "";
        /** Parameters by lower-case local name, in request order; null for nil. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** MySoapHeader UserName / password, null when absent. */
        public String userName;
        public String password;

        public boolean soap12() {
            return NS12.equals(envelopeNs);
        }
    }

    /** Parses a SOAP envelope; throws on anything that is not one. */
    public static Request parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        DocumentBuilder b = f.newDocumentBuilder();
        Document doc = b.parse(new ByteArrayInputStream(body));
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(local(env))) {
            throw new IllegalArgumentException("not a SOAP envelope");
        }
        Request r = new Request();
        if (env.getNamespaceURI() != null) {
            r.envelopeNs = env.getNamespaceURI();
        }
        Element header = child(env, "Header");
        if (header != null) {
            Element h = descendant(header, "MySoapHeader");
            if (h != null) {
                Element u = childIgnoreCase(h, "UserName");
                Element p = childIgnoreCase(h, "password");
                r.userName = u == null ? null : u.getTextContent();
                r.password = p == null ? null : p.getTextContent();
            }
        }
        Element bodyEl = child(env, "Body");
        Element opEl = bodyEl == null ? null : firstElement(bodyEl);
        if (opEl == null) {
            throw new IllegalArgumentException("empty SOAP body");
        }
        r.op = local(opEl);
        r.opNs = opEl.getNamespaceURI() == null ? "" : opEl.getNamespaceURI();
        for (Node n = opEl.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String key = local(n).toLowerCase(Locale.ROOT);
            if (!r.params.containsKey(key)) {
                r.params.put(key, isNil((Element) n) ? null : n.getTextContent());
            }
        }
        return r;
    }

    /** The envelope answering request r with answer a. */
    public static String response(Request r, Answer a) {
        StringBuilder sb = new StringBuilder();
        open(sb, r.envelopeNs);
        sb.append('<').append(r.op).append("Response xmlns=\"").append(escape(r.opNs)).append('"');
        if (a.kind == Answer.Kind.NONE) {
            sb.append("/>");
        } else {
            sb.append('>');
            String result = r.op + "Result";
            switch (a.kind) {
                case TEXT:
                    element(sb, result, a.text);
                    break;
                case OBJECT:
                    sb.append('<').append(result).append('>');
                    columns(sb, a.object);
                    sb.append("</").append(result).append('>');
                    break;
                case ROWS:
                    sb.append('<').append(result).append('>');
                    rows(sb, "Table", a.rows);
                    sb.append("</").append(result).append('>');
                    break;
                case DATASET:
                    // An ASP.NET web service that returns a DataSet sends an inline XSD schema and
                    // a diffgram in the diffgr namespace, with diffgr:id and msdata:rowOrder on
                    // each row; this stub writes an empty schema element and an unqualified
                    // diffgram whose rows have no attributes.
                    sb.append('<').append(result).append("><schema/>");
                    if (a.rows.isEmpty()) {
                        sb.append("<diffgram/>");
                    } else {
                        sb.append("<diffgram><NewDataSet>");
                        rows(sb, "Table", a.rows);
                        sb.append("</NewDataSet></diffgram>");
                    }
                    sb.append("</").append(result).append('>');
                    break;
                default:
                    break;
            }
            sb.append("</").append(r.op).append("Response>");
        }
        close(sb);
        return sb.toString();
    }

    /** A SOAP Fault envelope (sent with HTTP 500). */
    public static String fault(String envelopeNs, String message) {
        StringBuilder sb = new StringBuilder();
        open(sb, envelopeNs);
        if (NS12.equals(envelopeNs)) {
            sb.append("<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code>")
                    .append("<soap:Reason><soap:Text xml:lang=\"zh\">").append(escape(message))
                    .append("</soap:Text></soap:Reason></soap:Fault>");
        } else {
            sb.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>").append(escape(message))
                    .append("</faultstring><detail/></soap:Fault>");
        }
        close(sb);
        return sb.toString();
    }

    /** The Content-Type of an answer in this envelope version. */
    public static String contentType(String envelopeNs) {
        return NS12.equals(envelopeNs) ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
    }

    private static void open(StringBuilder sb, String envelopeNs) {
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(NS12.equals(envelopeNs) ? NS12 : NS11)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
    }

    private static void close(StringBuilder sb) {
        sb.append("</soap:Body></soap:Envelope>");
    }

    private static void rows(StringBuilder sb, String rowName, List<? extends Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            sb.append('<').append(rowName).append('>');
            columns(sb, row);
            sb.append("</").append(rowName).append('>');
        }
    }

    private static void columns(StringBuilder sb, Map<String, Object> row) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            element(sb, e.getKey(), Db.text(e.getValue()));
        }
    }

    private static void element(StringBuilder sb, String name, String text) {
        if (text == null || text.isEmpty()) {
            sb.append('<').append(name).append("/>");
        } else {
            sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
    }

    /** Text escaped for XML (characters XML 1.0 cannot carry are dropped). */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n') {
                        continue;
                    }
                    if (c == 0xFFFE || c == 0xFFFF) {
                        continue;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- DOM helpers

    private static String local(Node n) {
        String l = n.getLocalName();
        if (l == null) {
            l = n.getNodeName();
            int i = l.indexOf(':');
            if (i >= 0) {
                l = l.substring(i + 1);
            }
        }
        return l;
    }

    private static boolean isNil(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String name = local(a);
            if ((name.equals("nil") || name.equals("null")) && "true".equalsIgnoreCase(a.getNodeValue().trim())) {
                return true;
            }
        }
        return false;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && local(n).equals(localName)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element childIgnoreCase(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && local(n).equalsIgnoreCase(localName)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element descendant(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (local(n).equals(localName)) {
                    return (Element) n;
                }
                Element d = descendant((Element) n, localName);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }
}
