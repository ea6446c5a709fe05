/*
 * Wraps a ComplexObjectCollection in a COCollectionProxy for both its value and its display text,
 * and maps a null collection to a null value and an empty display string.
 */
package com.draritra.process_flow.engine.serialization;

import com.draritra.cobject.ComplexObjectCollection;

public class COCollectionConverter implements IValConverter<ComplexObjectCollection> {
    @Override
    public Object value(ComplexObjectCollection collection) {
        // Checked first because the proxy constructor stores the collection without checking it.
        if( collection == null ){
            return null;
        }
        return new COCollectionProxy(collection);
    }

    @Override
    public String displayValue(ComplexObjectCollection collection) {
        if( collection == null ){
            return "";
        }
        return new COCollectionProxy(collection).displayValue();
    }

}
