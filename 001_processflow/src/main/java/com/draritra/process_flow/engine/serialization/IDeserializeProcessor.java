/*
 * Hook that maps a deserialized value to an object and a display value to text.
 */
package com.draritra.process_flow.engine.serialization;

public interface IDeserializeProcessor<T> {
    Object processValue(T value);

    String processDisplayValue(T displayValue);
}
