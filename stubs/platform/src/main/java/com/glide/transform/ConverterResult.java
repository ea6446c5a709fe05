// Stand-in for the platform's conversion result (com.glide.transform): the value a rule produced.
package com.glide.transform;

/**
 * Holds one value produced by a rule (an adapter, or an out-of-band rule of a transformer).
 */
public class ConverterResult {

    private final Object fValue;

    public ConverterResult(Object value) {
        fValue = value;
    }

    public Object getValue() {
        return fValue;
    }
}
