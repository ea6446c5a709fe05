// Stand-in for the platform's XML document wrapper (com.glide.util); a JDK DOM document.
package com.glide.util;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML document, either parsed from text or built as a root element with text children.
 * Element names are taken as they are (a prefixed name needs no namespace declaration).
 */
public class XMLDocument {

    private Document fDocument;

    /**
     * An empty wrapper: no document until parse(String).
     */
    public XMLDocument() {
    }

    /**
     * A new document holding only the root element rootName.
     */
    public XMLDocument(String rootName) {
        try {
            fDocument = XMLUtil.newBuilder(false).newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        fDocument.appendChild(fDocument.createElement(rootName));
    }

    /**
     * Replaces the document with the parsed text; text that does not parse leaves no document.
     */
    public void parse(String xml) {
        fDocument = XMLUtil.parse(xml, false);
    }

    public Document getDocument() {
        return fDocument;
    }

    /**
     * @return the root element, or null when there is no document
     */
    public Element getDocumentElement() {
        return fDocument == null ? null : fDocument.getDocumentElement();
    }

    /**
     * @return the first element of that tag name in document order, or null
     */
    public Element getElementByTagName(String tagName) {
        return (Element) fDocument.getElementsByTagName(tagName).item(0);
    }

    /**
     * Appends an element with the given text (null gives an empty element) under the root.
     */
    public void createElement(String name, String value) {
        Element element = fDocument.createElement(name);
        element.setTextContent(value == null ? "" : value);
        fDocument.getDocumentElement().appendChild(element);
    }
}
