package ru.dorrara.fxufebs.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.dorrara.fxufebs.pojo.PUfMail;
import ru.dorrara.tc.TaskContext;

/**
 * Reading and showing the XML of electronic documents: a mail's XML from UF_MAIL, the XML
 * indented, and the document as text (its elements, their attributes and texts, one a line).
 */
public final class UfebsTransformer {

    private UfebsTransformer() {
    }

    /** Fills the mail's type and XML from UF_MAIL by its id; false when there is no such mail or it has no XML. */
    public static boolean loadUfMail(PUfMail mail, TaskContext tc) throws SQLException {
        // The mail's id must be set. Only its type and XML are filled in.
        try (PreparedStatement st = tc.getConnection().prepareStatement("SELECT CEDTYPE, XMLBODY FROM UF_MAIL WHERE ID = ?")) {
            st.setObject(1, mail.getID());
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next())
                    return false;
                mail.setCEDTYPE(rs.getString(1));
                mail.setXMLBODY(rs.getString(2));
                // A row whose XML is null still sets the type, but returns false.
                return mail.getXMLBODY() != null;
            }
        }
    }

    /** The XML indented, one element a line. */
    public static String indent(String xml) throws Exception {
        Transformer t = transformerFactory().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // This property sets the indent width to two spaces, which INDENT alone does not choose.
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter w = new StringWriter();
        t.transform(new StreamSource(new StringReader(xml)), new StreamResult(w));
        return w.toString();
    }

    /** The document as text: each element on a line, indented by its depth, with its attributes and its own text. */
    public static String toText(Source source) throws Exception {
        DOMResult dom = new DOMResult();
        // An identity transform turns any Source into a DOM, so stream and DOM input read alike.
        transformerFactory().newTransformer().transform(source, dom);
        Node n = dom.getNode();
        // The result is normally a Document. Any other node is taken to be the root element
        // itself.
        Element root = n instanceof Document ? ((Document) n).getDocumentElement() : (Element) n;
        StringBuilder sb = new StringBuilder();
        append(sb, root, 0);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Element e, int depth) {
        // The local name drops the prefix. Nodes without one fall back to the tag name.
        sb.append("  ".repeat(depth)).append(e.getLocalName() != null ? e.getLocalName() : e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        // The first attribute follows ": " and the rest follow ", ", e.g. "EDRefID: EDNo=5,
        // EDAuthor=A".
        String sep = ": ";
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // Namespace declarations are left out of the listing.
            if (!a.getName().startsWith("xmlns")) {
                sb.append(sep).append(a.getName()).append('=').append(a.getValue());
                sep = ", ";
            }
        }
        // Only the element's own text and CDATA count, not its children's. Whitespace between
        // elements is dropped by the blank check.
        StringBuilder text = new StringBuilder();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(c.getNodeValue());
        if (!text.toString().isBlank())
            sb.append(" — ").append(text.toString().trim());
        sb.append('\n');
        // Children come after the element's own line, one level deeper, in document order.
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element)
                append(sb, (Element) c, depth + 1);
    }

    /** A new, empty XML document. */
    static Document newDocument() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets createElementNS build the root and getLocalName read names
        // back.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().newDocument();
    }

    /** The document as XML text. */
    static String toXml(Document doc) throws Exception {
        StringWriter w = new StringWriter();
        transformerFactory().newTransformer().transform(new javax.xml.transform.dom.DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    private static TransformerFactory transformerFactory() {
        // Every transformer here comes from this factory, so these two settings apply to indent,
        // toText and toXml alike.
        TransformerFactory f = TransformerFactory.newInstance();
        f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        f.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        return f;
    }
}
