// Part of the stand-in for the platform's transformer (com.glide.transform.transformer): reads an XML
// document into a complex object by extract rules, over the JDK's DOM.
package com.glide.transform.transformer;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectSchemaType;
import com.draritra.cobject.IComplexObjectField;
import com.draritra.cobject.IComplexValue;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Rule paths are relative to the element of the enclosing complex node (the document at the top,
 * so {@code /order} names the root element); a lone step naming that element selects the element
 * itself when it has no child of that name. {@code [*]} in a symbol takes the index of the
 * enclosing array element (outermost first). Matched complex nodes are created even when nothing
 * below them matches. Names keep their prefixes; values are element text, or the attribute's value
 * for a final {@code @name} step. DTDs are refused.
 */
final class XmlObjectReader {

    private static final String ANY_INDEX = "[*]";

    private XmlObjectReader() {
    }

    static TransformerResult read(Reader source, List<TransformerRule> rules, ComplexObjectSchemaType type)
            throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        Document document = builder.parse(new InputSource(source));

        ComplexObject object = new ComplexObject(type);
        boolean matched = apply(rules, document, new ArrayList<>(), object);
        return TransformerResult.object(object, matched);
    }

    /** @return whether any rule matched */
    private static boolean apply(List<TransformerRule> rules, Node context, List<Integer> indexes, ComplexObject object) {
        boolean matched = false;
        for (TransformerRule rule : rules) {
            List<Node> elements = select(context, rule.getExpression());
            if (elements.isEmpty()) {
                continue;
            }
            matched = true;
            switch (rule.getKind()) {
                case VALUE:
                    object.setValue(symbol(rule.getName(), indexes), elements.get(0).getTextContent());
                    break;
                case COMPLEX_NODE:
                    create(object, symbol(rule.getName(), indexes));
                    apply(rule.getChildren(), elements.get(0), indexes, object);
                    break;
                default:
                    for (int i = 0; i < elements.size(); i++) {
                        List<Integer> elementIndexes = new ArrayList<>(indexes);
                        elementIndexes.add(i);
                        create(object, symbol(rule.getName(), elementIndexes));
                        apply(rule.getChildren(), elements.get(i), elementIndexes, object);
                    }
            }
        }
        return matched;
    }

    /** Creates the (empty) object at {@code path} when the type declares one there and none is set. */
    private static void create(ComplexObject object, String path) {
        IComplexObjectField field = object.getField(path);
        if (field == null || !(field.getType() instanceof ComplexObjectSchemaType)) {
            return;
        }
        IComplexValue value = object.getValue(path);
        if (value == null || value.isNull()) {
            object.setValue(path, new ComplexObject((ComplexObjectSchemaType) field.getType()));
        }
    }

    /** Replaces the n-th {@code [*]} with the n-th enclosing array index. */
    private static String symbol(String symbol, List<Integer> indexes) {
        StringBuilder result = new StringBuilder();
        int from = 0;
        for (Integer index : indexes) {
            int at = symbol.indexOf(ANY_INDEX, from);
            if (at < 0) {
                break;
            }
            result.append(symbol, from, at).append('[').append(index).append(']');
            from = at + ANY_INDEX.length();
        }
        return result.append(symbol.substring(from)).toString();
    }

    private static List<Node> select(Node context, String path) {
        List<String> steps = new ArrayList<>();
        for (String step : path.split("/")) {
            if (!step.isEmpty()) {
                steps.add(step);
            }
        }
        if (steps.size() == 1 && context instanceof Element && context.getNodeName().equals(steps.get(0))
                && children(context, steps.get(0)).isEmpty()) {
            return Collections.singletonList(context);
        }
        List<Node> current = Collections.singletonList(context);
        for (String step : steps) {
            List<Node> next = new ArrayList<>();
            for (Node node : current) {
                next.addAll(children(node, step));
            }
            current = next;
        }
        return current;
    }

    private static List<Node> children(Node node, String name) {
        List<Node> children = new ArrayList<>();
        if (name.startsWith("@") && node instanceof Element && ((Element) node).hasAttribute(name.substring(1))) {
            children.add(((Element) node).getAttributeNode(name.substring(1)));
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
                children.add(child);
            }
        }
        return children;
    }
}
