/*
 * Wraps a ComplexObjectCollection so the engine can iterate over it, persist it with Jackson and
 * render it as pretty-printed JSON. The index and count fields live in the proxy, so every
 * iterator it hands out advances the same cursor. On serialization the collection is written as
 * its own JSON string under co_collection, next to index, count and skipped. On reading,
 * COCollectionDeserializer turns that string back into a collection, and the JsonCreator
 * constructor receives the index and the collection.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.glide.transform.transformer.Transformer;
import com.glide.transform.transformer.TransformerDefinition;
import com.glide.transform.transformer.TransformerRuleList;
import com.glide.transform.transformer.TransformerType;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.process_flow.engine.IPFIterable;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class COCollectionProxy implements Iterable<Object>, IPFIterable {

    @JsonProperty("co_collection")
    @JsonDeserialize(using = COCollectionDeserializer.class)
    private ComplexObjectCollection fCollection;

    @JsonProperty("index")
    private int fIndex;

    @JsonProperty("count")
    private int fCount;

    @JsonProperty("skipped")
    private int fSkipped;

    @JsonIgnore
    private Transformer fTransformer;

    /**
     * Builds one transformer per proxy from a JSON-type rule list in pretty-print format, and
     * every displayValue call reuses it.
     */
    @JsonCreator
    private COCollectionProxy(@JsonProperty("index") final int index,
                      @JsonProperty("co_collection") final ComplexObjectCollection iGRList) {
        this.fCollection = iGRList;
        this.fIndex = index;
        this.fCount = 0;
        this.fSkipped = 0;

        TransformerRuleList trl = TransformerRuleList.createList(TransformerType.JSON, null);


        TransformerDefinition.Builder tdBuilder = TransformerDefinition.Builder.create(trl)
                .withPrettyPrintFormat();

        this.fTransformer = Transformer.getInstance(tdBuilder.build());
    }

    /**
     * Starts the cursor at -1, so the first next call moves it to 0, the first element.
     */
    COCollectionProxy(ComplexObjectCollection collection) {
        this(-1, collection);
    }

    /**
     * Serializes the collection to a JSON string; the deserializer later reads this string value
     * with asText.
     */
    @JsonProperty("co_collection")
    public String toJson() throws IOException {
        return this.fCollection
                .serialize()
                .getJson();
    }

    public Object refRecord() {
        return this.fCollection;
    }

    /**
     * Any transform failure is printed and turned into an empty string, so callers get no
     * exception from here.
     */
    public String displayValue() {
        try {
            return this.fTransformer
                    .transform(this.fCollection)
                    .getDocument();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public int count() {
        return this.fCount;
    }

    public void count(int count) {
        this.fCount = count;
    }

    public int skipped() { return this.fSkipped; }

    public int index() { return this.fIndex; }
    public void index(int index) { this.fIndex = index; }

    public int size() { return this.fCollection.size(); }

    @Override
    @Nonnull
    public Iterator<Object> iterator() {
        return new COCollectionIterator();
    }

    class COCollectionIterator implements Iterator<Object> {

        @Override
        public boolean hasNext() {
            // The cursor sits on the last returned element, so hasNext looks one ahead: with size
            // 3 and index 1 it checks 2 < 3 and is true, and at index 2 it is false.
            return (index() + 1) < size();
        }

        @Override
        public Object next() {
            // Index and count advance before the read, so after three calls on a three-element
            // collection the index is 2 and the count is 3.
            if( hasNext() ){
                index(index()+1);
                count(count()+1);

                ComplexObjectCollection record = (ComplexObjectCollection) refRecord();
                Object value = record.getValue(index()).getValue();
                // Complex elements are wrapped in a single-object COProxy so they can be iterated
                // and displayed in turn; other values are returned as they are.
                if( value instanceof ComplexObject ) {
                    return new COProxy((ComplexObject) value);
                }
                return value;

            }
            // Past the end, next returns null instead of throwing NoSuchElementException.
            return null;
        }
    }

    public static class COCollectionDeserializer extends StdDeserializer<ComplexObjectCollection> {

        public COCollectionDeserializer() {
            super(ComplexObjectCollection.class);
        }

        @Override
        public ComplexObjectCollection deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // Reads the node and takes its text, to match toJson, which writes the collection as a
            // string value.
            JsonNode node = p.getCodec().readTree(p);
            return ComplexObjectCollection.deserialize(node.asText()).getComplexCollection();
        }
    }


}
