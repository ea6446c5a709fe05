// Stand-in for the platform's transformer result (com.glide.transform.transformer): one record, one
// document or one object, with the out-of-band values met on the way.
package com.glide.transform.transformer;

import com.glide.transform.ConverterResult;

import java.util.Collections;
import java.util.Map;

/**
 * What one step of a transformer produced: a source record (streaming), a document (complex object
 * written out) or an object (XML read into a complex object), and the out-of-band values found
 * since the previous result.
 */
public class TransformerResult {

    private final boolean fRowReady;
    private final String fSourceRecord;
    private final Map<String, ConverterResult> fOutOfBandRow;
    private final String fDocument;
    private final Object fObject;
    private final StreamParserState fStreamState;

    private TransformerResult(boolean rowReady, String sourceRecord, Map<String, ConverterResult> outOfBandRow,
            String document, Object object, StreamParserState streamState) {
        fRowReady = rowReady;
        fSourceRecord = sourceRecord;
        fOutOfBandRow = outOfBandRow;
        fDocument = document;
        fObject = object;
        fStreamState = streamState;
    }

    /** A streamed record (null when the result carries only out-of-band values). */
    static TransformerResult record(String sourceRecord, Map<String, ConverterResult> outOfBandRow) {
        return new TransformerResult(sourceRecord != null, sourceRecord, outOfBandRow, null, null, null);
    }

    static TransformerResult document(String document) {
        return new TransformerResult(true, null, Collections.emptyMap(), document, null,
                StreamParserState.STREAM_PARSER_WHOLE);
    }

    static TransformerResult object(Object object, boolean rowReady) {
        return new TransformerResult(rowReady, null, Collections.emptyMap(), null, object,
                StreamParserState.STREAM_PARSER_WHOLE);
    }

    public boolean isRowReady() {
        return fRowReady;
    }

    public String getSourceRecord() {
        return fSourceRecord;
    }

    public boolean isOutOfBandRowReady() {
        return !fOutOfBandRow.isEmpty();
    }

    public Map<String, ConverterResult> getOutOfBandRow() {
        return fOutOfBandRow;
    }

    public String getDocument() {
        return fDocument;
    }

    public Object getObject() {
        return fObject;
    }

    /** @return {@code STREAM_PARSER_WHOLE} for documents and objects, null for streamed records */
    public StreamParserState getStreamState() {
        return fStreamState;
    }
}
