// Stand-in for the platform's XML helpers (com.glide.util); parsing and writing over the JDK's DOM.
package com.glide.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static XML parsing and writing with the JDK's own DOM implementation. Documents with a DOCTYPE
 * are refused.
 */
public class XMLUtil {

    /**
     * @param namespaceAware whether the parser keeps namespaces (needed for SOAP and WS-Security)
     * @return the document, or null when the text is null or does not parse
     */
    public static Document parse(String xml, boolean namespaceAware) {
        if (xml == null) {
            return null;
        }
        try {
            return newBuilder(namespaceAware).parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the document with an XML declaration (UTF-8)
     */
    public static String toString(Document document) {
        return write(document, false);
    }

    /**
     * @return the document without an XML declaration
     */
    public static String toFragmentString(Document document) {
        return write(document, true);
    }

    /**
     * @param asMarkup true: the element's children written as XML; false: their text only
     * @return the content of the element, without the element's own tags
     */
    public static String getContentAsString(Element element, boolean asMarkup) {
        if (!asMarkup) {
            return element.getTextContent();
        }
        StringBuilder content = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            content.append(write(child, true));
        }
        return content.toString();
    }

    /**
     * A parser of the JDK's DOM implementation (not one found on the class path) that refuses
     * DOCTYPE declarations and reports errors as exceptions rather than on the console.
     */
    static DocumentBuilder newBuilder(boolean namespaceAware) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        return builder;
    }

    private static String write(Node node, boolean omitDeclaration) {
        try {
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}
