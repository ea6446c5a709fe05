// Part of the stand-in for the platform's transformer (com.glide.transform.transformer): splits an
// XML document into records with the JDK's StAX parser.
package com.glide.transform.transformer;

import com.glide.transform.ConverterResult;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Every child element of each element at the record path ({@code /root/items}) is one record,
 * written standalone with the namespace declarations in scope at it. Names keep their prefixes.
 * Out-of-band rules are absolute location paths ({@code /root/meta/next}, optionally ending in
 * {@code @attr} or {@code text()}); the first match gives the string value. DTDs and external
 * entities are off.
 */
final class XmlRecordReader implements RecordReader {

    private static final String TEXT_STEP = "text()";

    private final Reader fSource;
    private final String fRecordPath;
    private final List<TransformerRule> fOutOfBandRules;
    private XMLStreamReader fReader;
    private List<String> fBase;
    private final List<Capture> fCaptures = new ArrayList<>();
    private final List<String> fElements = new ArrayList<>();
    private final List<Map<String, String>> fNamespaces = new ArrayList<>();
    private final Map<String, ConverterResult> fOutOfBand = new LinkedHashMap<>();
    private StringWriter fRecordText;
    private XMLStreamWriter fRecord;
    private int fRecordDepth;

    /** One out-of-band rule: its element steps, and the text gathered while its element is open. */
    private static final class Capture {
        private final String fName;
        private final List<String> fElements;
        private final String fLast;
        private StringBuilder fText;
        private int fDepth;
        private boolean fDone;

        private Capture(String name, List<String> steps) {
            fName = name;
            String last = steps.get(steps.size() - 1);
            boolean node = last.startsWith("@") || TEXT_STEP.equals(last);
            fElements = node ? steps.subList(0, steps.size() - 1) : steps;
            fLast = node ? last : null;
        }
    }

    XmlRecordReader(Reader source, String recordPath, List<TransformerRule> outOfBandRules) {
        fSource = source;
        fRecordPath = recordPath;
        fOutOfBandRules = outOfBandRules;
    }

    @Override
    public TransformerResult read() {
        try {
            if (fReader == null) {
                fBase = fRecordPath == null ? new ArrayList<>() : steps(fRecordPath);
                for (TransformerRule rule : fOutOfBandRules) {
                    fCaptures.add(new Capture(rule.getName(), steps(rule.getExpression())));
                }
                XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
                factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
                factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
                fReader = factory.createXMLStreamReader(fSource);
            }
            while (fReader.hasNext()) {
                String record = readEvent(fReader.next());
                if (record != null) {
                    return result(record);
                }
            }
            return fOutOfBand.isEmpty() ? null : result(null);
        } catch (XMLStreamException e) {
            throw new IllegalStateException("Cannot read the XML document: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws IOException {
        if (fReader != null) {
            try {
                fReader.close();
            } catch (XMLStreamException e) {
                throw new IOException(e);
            }
        }
    }

    /** @return the record text when this event ends a record */
    private String readEvent(int event) throws XMLStreamException {
        switch (event) {
            case XMLStreamConstants.START_ELEMENT:
                startElement();
                return null;
            case XMLStreamConstants.END_ELEMENT:
                return endElement();
            case XMLStreamConstants.CHARACTERS:
            case XMLStreamConstants.CDATA:
            case XMLStreamConstants.SPACE:
                String text = fReader.getText();
                for (Capture capture : fCaptures) {
                    if (capture.fText != null && (capture.fLast == null || fElements.size() == capture.fDepth)) {
                        capture.fText.append(text);
                    }
                }
                if (fRecord != null) {
                    if (event == XMLStreamConstants.CDATA) {
                        fRecord.writeCData(text);
                    } else {
                        fRecord.writeCharacters(text);
                    }
                }
                return null;
            case XMLStreamConstants.COMMENT:
                if (fRecord != null) {
                    fRecord.writeComment(fReader.getText());
                }
                return null;
            default:
                return null;
        }
    }

    private void startElement() throws XMLStreamException {
        Map<String, String> declared = new LinkedHashMap<>();
        for (int i = 0; i < fReader.getNamespaceCount(); i++) {
            String prefix = fReader.getNamespacePrefix(i);
            declared.put(prefix == null ? "" : prefix, fReader.getNamespaceURI(i) == null ? "" : fReader.getNamespaceURI(i));
        }
        fElements.add(qualifiedName(fReader.getPrefix(), fReader.getLocalName()));
        fNamespaces.add(declared);

        if (fRecord == null && fElements.size() == fBase.size() + 1 && fElements.subList(0, fBase.size()).equals(fBase)) {
            Map<String, String> inScope = new HashMap<>();
            for (Map<String, String> namespaces : fNamespaces) {
                inScope.putAll(namespaces);
            }
            fRecordText = new StringWriter();
            fRecord = XMLOutputFactory.newDefaultFactory().createXMLStreamWriter(fRecordText);
            fRecordDepth = fElements.size();
            writeStartElement(inScope);
        } else if (fRecord != null) {
            writeStartElement(declared);
        }

        for (Capture capture : fCaptures) {
            if (!capture.fDone && capture.fText == null && fElements.equals(capture.fElements)) {
                if (capture.fLast != null && capture.fLast.startsWith("@")) {
                    String value = attribute(capture.fLast.substring(1));
                    if (value != null) {
                        found(capture, value);
                    }
                } else {
                    capture.fText = new StringBuilder();
                    capture.fDepth = fElements.size();
                }
            }
        }
    }

    private String endElement() throws XMLStreamException {
        for (Capture capture : fCaptures) {
            if (capture.fText != null && capture.fDepth == fElements.size()) {
                // text() needs a text node; an element always has a string value
                if (capture.fLast == null || capture.fText.length() > 0) {
                    found(capture, capture.fText.toString());
                }
                capture.fText = null;
            }
        }
        String record = null;
        if (fRecord != null) {
            fRecord.writeEndElement();
            if (fElements.size() == fRecordDepth) {
                fRecord.close();
                fRecord = null;
                record = fRecordText.toString();
            }
        }
        fElements.remove(fElements.size() - 1);
        fNamespaces.remove(fNamespaces.size() - 1);
        return record;
    }

    private void writeStartElement(Map<String, String> namespaces) throws XMLStreamException {
        String prefix = fReader.getPrefix() == null ? "" : fReader.getPrefix();
        String uri = fReader.getNamespaceURI() == null ? "" : fReader.getNamespaceURI();
        fRecord.writeStartElement(prefix, fReader.getLocalName(), uri);
        for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
            if (namespace.getKey().isEmpty()) {
                if (!namespace.getValue().isEmpty() || fRecordDepth != fElements.size()) {
                    fRecord.writeDefaultNamespace(namespace.getValue());
                }
            } else {
                fRecord.writeNamespace(namespace.getKey(), namespace.getValue());
            }
        }
        for (int i = 0; i < fReader.getAttributeCount(); i++) {
            String attributePrefix = fReader.getAttributePrefix(i);
            if (attributePrefix == null || attributePrefix.isEmpty()) {
                fRecord.writeAttribute(fReader.getAttributeLocalName(i), fReader.getAttributeValue(i));
            } else {
                fRecord.writeAttribute(attributePrefix, fReader.getAttributeNamespace(i),
                        fReader.getAttributeLocalName(i), fReader.getAttributeValue(i));
            }
        }
    }

    private String attribute(String name) {
        for (int i = 0; i < fReader.getAttributeCount(); i++) {
            if (qualifiedName(fReader.getAttributePrefix(i), fReader.getAttributeLocalName(i)).equals(name)) {
                return fReader.getAttributeValue(i);
            }
        }
        return null;
    }

    private void found(Capture capture, String value) {
        fOutOfBand.put(capture.fName, new ConverterResult(value));
        capture.fDone = true;
    }

    private TransformerResult result(String record) {
        Map<String, ConverterResult> outOfBand = new LinkedHashMap<>(fOutOfBand);
        fOutOfBand.clear();
        return TransformerResult.record(record, outOfBand);
    }

    private static String qualifiedName(String prefix, String localName) {
        return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
    }

    /** {@code /a/b/c} → [a, b, c]. */
    private static List<String> steps(String path) {
        if (path == null || !path.startsWith("/") || path.length() == 1) {
            throw new IllegalArgumentException("XML path must be an absolute location path: " + path);
        }
        return Arrays.asList(path.substring(1).split("/"));
    }
}
