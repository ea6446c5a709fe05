// Stand-in for the platform's transformer (com.glide.transform.transformer): splits a JSON or XML
// document into records (streaming, with out-of-band values), reads XML into a complex object by
// extract rules, and writes complex objects as JSON or XML documents.
package com.glide.transform.transformer;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.glide.io.IInput;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Runs a {@link TransformerDefinition}. Nothing is read when the instance is made: streaming
 * starts at the first {@link TransformerResultIterator#hasNext()}.
 */
public class Transformer {

    private final TransformerDefinition fDefinition;
    private final String fText;
    private final IInput fInput;
    private RecordReader fRecordReader;
    private TransformerResult fNextResult;
    private boolean fDiscarded;

    private Transformer(TransformerDefinition definition, String text, IInput input) {
        fDefinition = definition;
        fText = text;
        fInput = input;
    }

    /** A transformer that writes complex objects ({@link #transform(ComplexObject)}). */
    public static Transformer getInstance(TransformerDefinition definition) {
        return new Transformer(definition, null, null);
    }

    public static Transformer getInstance(TransformerDefinition definition, String document) {
        return new Transformer(definition, document, null);
    }

    /** The input is read (UTF-8) only when results are pulled. */
    public static Transformer getInstance(TransformerDefinition definition, IInput input) {
        return new Transformer(definition, null, input);
    }

    /**
     * Reads the whole XML document into a new complex object of the output strategy's type by the
     * definition's extract rules.
     */
    public TransformerResult transform() throws Exception {
        ComplexObjectOutputStrategy strategy = fDefinition.getOutputStrategy();
        if (strategy == null || fDefinition.getType() != TransformerType.XML) {
            throw new IllegalStateException("transform() reads XML into a complex object and needs an output strategy");
        }
        return XmlObjectReader.read(openReader(), fDefinition.getRules(), strategy.getType());
    }

    public TransformerResult transform(ComplexObject complexObject) throws Exception {
        return TransformerResult.document(DocumentWriter.write(complexObject.toString(),
                () -> complexObject.serialize().getJson(), fDefinition.getType(), fDefinition.isPrettyPrint()));
    }

    public TransformerResult transform(ComplexObjectCollection collection) throws Exception {
        return TransformerResult.document(DocumentWriter.write(collection.toString(),
                () -> collection.serialize().getJson(), fDefinition.getType(), fDefinition.isPrettyPrint()));
    }

    /** Drops the parser and the pending result; no more results follow. */
    public void discardVdom() {
        fDiscarded = true;
        fNextResult = null;
        if (fRecordReader != null) {
            try {
                fRecordReader.close();
            } catch (IOException e) {
                // nothing more is read from it
            }
            fRecordReader = null;
        }
    }

    TransformerResult peekResult() {
        if (fNextResult == null && !fDiscarded) {
            if (fRecordReader == null) {
                fRecordReader = fDefinition.getType() == TransformerType.XML
                        ? new XmlRecordReader(openReader(), fDefinition.getRecordPath(), fDefinition.getOutOfBandRules())
                        : new JsonRecordReader(openReader(), fDefinition.getRecordPath(), fDefinition.getOutOfBandRules());
            }
            fNextResult = fRecordReader.read();
        }
        return fNextResult;
    }

    TransformerResult takeResult() {
        TransformerResult result = peekResult();
        fNextResult = null;
        return result;
    }

    private Reader openReader() {
        return fInput != null ? fInput.getReader() : new StringReader(fText);
    }
}
