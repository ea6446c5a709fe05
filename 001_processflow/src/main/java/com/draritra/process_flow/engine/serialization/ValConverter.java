/*
 * Converts a Val to its raw value and its display text. A null Val gives null and an empty string
 * respectively.
 */
package com.draritra.process_flow.engine.serialization;

import com.draritra.process_flow.val.Val;

public class ValConverter implements IValConverter<Val> {

    @Override
    public Object value(Val val) {
        if(null == val)
            return null;
        return val.rawValue();
    }

    @Override
    public String displayValue(Val val) {
        if(null == val)
            return "";
        return val.displayValue();
    }

}
