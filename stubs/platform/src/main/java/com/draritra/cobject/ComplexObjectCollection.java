// Stand-in for the maker's complex-object library (com.draritra.cobject): a growable list of one element type.
package com.draritra.cobject;

import com.draritra.cobject.impl.NullComplexValue;
import com.draritra.cobject.serializer.ComplexObjectSerializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * A growable list of values of one element type. Deliberately not {@code Iterable}: callers iterate
 * through their own wrapper.
 */
public class ComplexObjectCollection {

    private final ComplexObjectCollectionType fType;
    private final List<Object> fValues = new ArrayList<>();

    private ComplexObjectCollection(ComplexObjectCollectionType type) {
        fType = type;
    }

    public static Builder create(ComplexObjectType elementType) {
        return new Builder(elementType);
    }

    /**
     * Reads the self-describing form written by {@link #serialize()}.
     *
     * @throws IOException when the text is not a serialized collection
     */
    public static ComplexObjectSerializer deserialize(String json) throws IOException {
        JsonNode node = ComplexObjectCodec.read(json, ComplexObjectCodec.COLLECTION);
        ComplexObjectType type = ComplexObjectCodec.readType(node.get("type"));
        if (!(type instanceof ComplexObjectCollectionType)) {
            throw new IOException("A collection needs a list type");
        }
        ComplexObjectCollection collection = new ComplexObjectCollection((ComplexObjectCollectionType) type);
        Object values = ComplexObjectCodec.coerce(ComplexObjectCodec.readData(node.get("value")), type, null);
        if (values != null) {
            collection.fValues.addAll((List<?>) values);
        }
        return new ComplexObjectSerializer(collection, json);
    }

    /**
     * @return a holder whose {@code getJson()} is the self-describing form: list type with facets, data
     */
    public ComplexObjectSerializer serialize() {
        return new ComplexObjectSerializer(this, ComplexObjectCodec.describe(ComplexObjectCodec.COLLECTION, null, fType, fValues));
    }

    public ComplexObjectType getElementType() {
        return fType.getElementType();
    }

    /**
     * @return the attribute {@code key} of the collection type's "default" facet, if present
     */
    public Optional<String> getDefaultTypeFacetAttribute(String key) {
        return ComplexObjectCodec.defaultAttribute(fType.facets(), key);
    }

    /**
     * @return null at or past the end; a {@link NullComplexValue} for an empty slot
     */
    public IComplexValue getValue(int index) {
        if (index < 0 || index >= fValues.size()) {
            return null;
        }
        Object value = fValues.get(index);
        return value == null ? new NullComplexValue() : new ComplexValue(value);
    }

    /**
     * Sets element {@code index}, growing the collection with empty slots as needed.
     */
    public void setValue(int index, Object value) {
        while (fValues.size() <= index) {
            fValues.add(null);
        }
        fValues.set(index, value);
    }

    public int size() {
        return fValues.size();
    }

    /**
     * @return the compact data JSON array
     */
    @Override
    public String toString() {
        return ComplexObjectCodec.dataJson(fValues);
    }

    /**
     * Builds an empty collection.
     */
    public static class Builder {

        private final ComplexObjectType fElementType;

        private Builder(ComplexObjectType elementType) {
            fElementType = elementType;
        }

        public ComplexObjectCollection build() {
            return new ComplexObjectCollection(new ComplexObjectCollectionType(fElementType, Collections.emptyMap()));
        }
    }
}
