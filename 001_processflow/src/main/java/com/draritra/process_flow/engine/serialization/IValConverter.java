/*
 * Turns a value into its raw stored object and its display text.
 */
package com.draritra.process_flow.engine.serialization;

public interface IValConverter<T> {
    Object value(T t);

    String displayValue(T t);
}
