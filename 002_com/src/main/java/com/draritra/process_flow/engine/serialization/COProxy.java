/*
 * Wraps one ComplexObject, or a list of values that may hold complex objects, so the engine can
 * iterate it, store it with Jackson and show it as JSON. The useArray flag records which
 * constructor was used. refRecord, displayValue and the iterator all read that flag to decide
 * whether a one-element list is a single object or an array. Index and count are kept in the proxy
 * and shared by all of its iterators. When serialized, complex objects are written as JSON strings
 * under co, and CODeserializer parses each string back into a complex object or keeps it as text.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

public class COProxy implements Iterable<Object>, IPFIterable {

    @JsonProperty("co")
    @JsonDeserialize(using = CODeserializer.class)
    private List<Object> fComplexObjects;

    @JsonProperty("index")
    private int fIndex;

    @JsonProperty("count")
    private int fCount;

    @JsonProperty("skipped")
    private int fSkipped;

    @JsonProperty("useArray")
    private boolean fUseArray;

    @JsonIgnore
    private Transformer fTransformer;

    private static final String EMPTY_STRING = "";

    /**
     * Both package constructors and Jackson go through this constructor, which starts the cursor
     * at 0 and builds one pretty-printing JSON transformer that displayValue reuses.
     */
    @JsonCreator
    private COProxy(@JsonProperty("index") final int index,
                    @JsonProperty("co") final List<Object> complexObjects) {
        this.fIndex = index;
        this.fComplexObjects = complexObjects;
        this.fCount = 0;
        this.fSkipped = 0;

        TransformerRuleList trl = TransformerRuleList.createList(TransformerType.JSON, null);


        TransformerDefinition.Builder tdBuilder = TransformerDefinition.Builder.create(trl)
                .withPrettyPrintFormat();

        this.fTransformer = Transformer.getInstance(tdBuilder.build());
    }

    /**
     * Single-object mode: the object sits in a one-element list, and useArray false makes
     * refRecord return the object itself rather than the list.
     */
    COProxy(ComplexObject complexObject) {
        this(0, Collections.singletonList(complexObject));
        this.fUseArray = false;
    }

    /**
     * Array mode: refRecord and displayValue keep even a one-element list as a list.
     */
    COProxy(List<Object> complexObjects) {
        this(0, complexObjects);
        this.fUseArray = true;
    }

    /**
     * Returns null for a null or empty list, the lone element in single-object mode, and the list
     * otherwise; e.g. a one-element list built through the list constructor comes back as the
     * list.
     */
    public Object refRecord() {
        if( this.fComplexObjects == null || this.fComplexObjects.size() == 0 )
        {
            return null;
        }
        if( this.fComplexObjects.size() == 1 && !this.fUseArray ) {
            return this.fComplexObjects.get(0);
        }
        return this.fComplexObjects;
    }

    /**
     * Gives the element at the current index, or null once the index has moved past the end, as it
     * does after iteration completes.
     */
    private Object currentRecord()
    {
        if( this.fComplexObjects == null )
        {
            return null;
        }
        return this.fComplexObjects.size() > this.fIndex ? this.fComplexObjects.get(this.fIndex) : null;
    }

    @Override
    public String toString(){
        // After full iteration the index equals the size, so toString then returns the empty
        // string.
        return currentRecord() == null ? "" : currentRecord().toString();
    }

    @JsonProperty("co")
    public List<Object> toJson() throws IOException {
        List<Object> serialized = new ArrayList<>();
        if( this.fComplexObjects == null )
        {
            return serialized;
        }
        for( Object o : this.fComplexObjects )
        {
            if( o instanceof ComplexObject )
            {
                serialized.add(((ComplexObject) o)
                        .serialize()
                        .getJson());
            }
            else {
                serialized.add(o);
            }

        }
        return serialized;
    }

    /**
     * Picks the rendering from the first element alone: a non-complex first element sends the
     * whole list through the Jackson writer, and a complex first element sends it through the
     * transformer.
     */
    public String displayValue() throws JsonProcessingException {
        if( this.fComplexObjects.size() == 0 )
        {
            return EMPTY_STRING;
        }
        if(!( this.fComplexObjects.get(0) instanceof ComplexObject )) {
            return MapperFactory.getWriter().writeValueAsString(this.fComplexObjects);
        }

        try {
            // Single-object mode transforms the object directly. Otherwise the elements are copied
            // into a new collection typed after the first element, e.g. three objects fill
            // positions 0 to 2, and the whole collection is transformed.
            if( this.fComplexObjects.size() == 1 && !this.fUseArray ) {
                return this.fTransformer
                        .transform((ComplexObject) this.fComplexObjects.get(0))
                        .getDocument();
            } else {
                ComplexObjectCollection collection = ComplexObjectCollection.create(((ComplexObject) this.fComplexObjects.get(0)).getType()).build();

                for( int i = 0, len = this.fComplexObjects.size(); i < len; i++ ) {
                    collection.setValue(i, this.fComplexObjects.get(i));
                }

                return this.fTransformer
                        .transform(collection)
                        .getDocument();
            }
        } catch (Exception e) {
            // Transformer errors are printed and yield an empty string; only a JSON writer error
            // from the branch above leaves as JsonProcessingException.
            e.printStackTrace();
            return EMPTY_STRING;
        }
    }

    public int index() { return this.fIndex; }
    public void index(int index) { this.fIndex = index; }

    public int size() { return this.fComplexObjects.size(); }

    public int count() {
        return this.fCount;
    }

    public void count(int count) {
        this.fCount = count;
    }

    public int skipped() { return this.fSkipped; }

    @Override
    @Nonnull
    public Iterator<Object> iterator() {
        return new COProxyIterator();
    }

    class COProxyIterator implements Iterator<Object> {

        @Override
        public  boolean hasNext() {
            // Here the index points at the next element to return, so it starts at 0 and the check
            // is index < size.
            return (index() < size());
        }

        @Override
        public Object next() {
            Object value;
            if( hasNext() ) {
                COProxy proxy = null;
                // refRecord decides the shape: in single-object mode the object is rewrapped in a
                // new COProxy, and when the record is an ArrayList the element at the current
                // index is taken.
                Object record = refRecord();
                value = null;
                if (record instanceof ComplexObject) {
                    proxy = new COProxy((ComplexObject) record);
                }
                else if( record instanceof ArrayList ) {
                    value = ((ArrayList) record).get(index());
                }
                // Index and count advance whatever the record was, so a single-object proxy yields
                // one wrapped object and then, at index 1, hasNext is false.
                index(index()+1);
                count(count()+1);
                return proxy == null ? value : proxy;
            }
            else {
                // Past the end, null is returned instead of an exception.
                return null;
            }
        }

    }

    public static class CODeserializer extends StdDeserializer<List<Object>> {

        public CODeserializer() {
            super(ComplexObject.class);
        }

        @Override
        public List<Object> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            JsonNode node = p.getCodec().readTree(p);
            List<Object> complexObjects = new ArrayList<>();
            Iterator<JsonNode> iterator = node.elements();
            while( iterator.hasNext() ) {
                JsonNode currentValue = iterator.next();
                String textValue = currentValue.asText();
                try {
                    complexObjects.add(ComplexObject
                            .deserialize(textValue)
                            .getComplexObject());
                } catch (IOException e) {
                    complexObjects.add(textValue);
                }
            }
            return complexObjects;
        }
    }

}
