/*
 * Turns a single ComplexObject into a single-object COProxy for its value, and renders its display
 * text through that proxy, falling back to an empty string on null input or write failure.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.draritra.cobject.ComplexObject;

public class ComplexObjectConverter implements IValConverter<ComplexObject> {

    @Override
    public Object value(ComplexObject complexObject) {
        // Single-object mode means the proxy's refRecord later returns this object itself, not a
        // one-element list.
        return new COProxy(complexObject);
    }

    @Override
    public String displayValue(ComplexObject complexObject) {
        if( complexObject == null )
        {
            return "" ;
        }
        try {
            return new COProxy(complexObject).displayValue();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return  "";
        }
    }

}
