/*
 * Hook that maps a value, and a display string, to the objects written out.
 */
package com.draritra.process_flow.engine.serialization;

public interface ISerializeProcessor<T> {
    Object processValue(T value);

    Object processDisplayValue(String displayValue);
}
