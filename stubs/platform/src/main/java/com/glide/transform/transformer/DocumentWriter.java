// Part of the stand-in for the platform's transformer (com.glide.transform.transformer): writes a
// complex object or collection as a JSON or XML document.
package com.glide.transform.transformer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JSON: the plain data form, pretty-printed on request. XML: a root element named after the
 * object (its type name when unnamed), one element per field, nested objects nested, list values
 * as repeated elements; a collection is a {@code <list>} of {@code <item>} elements.
 */
final class DocumentWriter {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private DocumentWriter() {
    }

    /**
     * @param data           the plain data JSON ({@code toString()})
     * @param selfDescribing the self-describing JSON ({@code serialize().getJson()}), read for the XML
     *                       root element: collection, or the object's name and type name
     */
    static String write(String data, Supplier<String> selfDescribing, TransformerType type, boolean pretty)
            throws Exception {
        if (type == TransformerType.JSON) {
            return pretty ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(MAPPER.readTree(data)) : data;
        }
        JsonNode described = MAPPER.readTree(selfDescribing.get());
        JsonNode value = MAPPER.readTree(data);
        Document document = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
        if ("collection".equals(described.path("@co").asText())) {
            Element list = document.createElement("list");
            document.appendChild(list);
            append(list, "item", value);
        } else {
            String name = described.path("name").asText("");
            if (name.isEmpty()) {
                name = described.path("type").path("name").asText("");
            }
            Element root = document.createElement(name);
            document.appendChild(root);
            appendFields(root, value);
        }

        javax.xml.transform.Transformer serializer = TransformerFactory.newDefaultInstance().newTransformer();
        serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        if (pretty) {
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        }
        StringWriter text = new StringWriter();
        serializer.transform(new DOMSource(document), new StreamResult(text));
        return text.toString().trim();
    }

    private static void appendFields(Element element, JsonNode object) {
        for (Iterator<Map.Entry<String, JsonNode>> it = object.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> field = it.next();
            append(element, field.getKey(), field.getValue());
        }
    }

    /** Appends {@code value} as element(s) named {@code name}: one per element of an array. */
    private static void append(Node parent, String name, JsonNode value) {
        if (value.isArray()) {
            for (JsonNode element : value) {
                append(parent, name, element);
            }
            return;
        }
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        if (value.isObject()) {
            appendFields(element, value);
        } else if (!value.isNull()) {
            element.setTextContent(value.asText());
        }
    }
}
