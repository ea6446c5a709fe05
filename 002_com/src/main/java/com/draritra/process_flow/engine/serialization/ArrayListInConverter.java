/*
 * Performs the same conversion as ArrayListConverter: lists become array-mode COProxy values, and
 * their display text comes from the proxy's displayValue.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

public class ArrayListInConverter implements IValConverter<List<Object>> {
    @Override
    public Object value(List<Object> objects) {
        return new COProxy(objects);
    }

    @Override
    public String displayValue(List<Object> objects) {
        // Serialization errors are swallowed and shown as an empty string.
        try {
            return new COProxy(objects).displayValue();
        } catch (JsonProcessingException e) {
            return "";
        }
    }

}
