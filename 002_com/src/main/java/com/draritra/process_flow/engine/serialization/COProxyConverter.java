/*
 * Converts a COProxy to its underlying record through refRecord for the value, and to its JSON
 * display text; a null proxy or a JSON write failure shows as an empty string.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;

public class COProxyConverter implements IValConverter<COProxy> {

    @Override
    public Object value(COProxy coProxy) {
        return coProxy.refRecord();
    }

    @Override
    public String displayValue(COProxy coProxy) {
        if( coProxy == null )
        {
            return "" ;
        }
        try {
            return coProxy.displayValue();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return "";
        }
    }

}
