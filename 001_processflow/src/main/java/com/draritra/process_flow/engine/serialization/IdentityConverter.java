/*
 * Fallback converter: the value passes through unchanged, and its display text is toString, or
 * empty for null.
 */
package com.draritra.process_flow.engine.serialization;

public class IdentityConverter<T> implements IValConverter<T> {
    @Override
    public T value(T raw) {
        return raw;
    }

    @Override
    public String displayValue(T raw) {
        if(null == raw)
            return "";
        return raw.toString();
    }
}
