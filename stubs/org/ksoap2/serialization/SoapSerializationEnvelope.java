package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A small working replacement for ksoap2's SoapSerializationEnvelope (not the library): writes
 * {@link #bodyOut} (a {@link SoapObject} whose properties are strings or numbers) as a SOAP 1.2 request
 * and parses a reply body into {@link #bodyIn}. A SOAP Fault in the reply is thrown as an IOException.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: properties are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public byte[] createRequestData() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV2003).append("\">")
                .append("<v:Header /><v:Body><n0:").append(body.getName())
                .append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.names.size(); i++) {
            String tag = (dotNet ? "n0:" : "") + body.names.get(i);
            Object v = body.values.get(i);
            // An Integer is typed d:long here, while ksoap2's default mapping types it as int.
            String type = v instanceof Integer || v instanceof Long ? "d:long"
                    : v instanceof Number ? "d:double" : v instanceof Boolean ? "d:boolean" : "d:string";
            sb.append('<').append(tag).append(" i:type=\"").append(type).append("\">")
                    .append(escape(String.valueOf(v))).append("</").append(tag).append('>');
        }
        sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parse(byte[] xml) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            // A malformed reply becomes an IOException here, while ksoap2 lets the parser's
            // XmlPullParserException through.
            throw new IOException("bad SOAP reply: " + e.getMessage());
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) throw new IOException("SOAP reply has no body");
        // A fault is thrown here at once, while ksoap2 keeps it in bodyIn as a SoapFault that
        // getResponse throws.
        if ("Fault".equals(content.getLocalName())) {
            Node reason = content.getElementsByTagNameNS("*", "Text").item(0);
            throw new IOException("SOAP fault: " + (reason == null ? content : reason).getTextContent().trim());
        }
        bodyIn = toObject(content);
    }

    private static Object toObject(Element e) {
        // Leaves become plain Strings here, while ksoap2 gives an untyped leaf as a SoapPrimitive.
        if (firstChild(e, null) == null) return e.getTextContent();
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) so.addProperty(n.getLocalName(), toObject((Element) n));
        }
        return so;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
