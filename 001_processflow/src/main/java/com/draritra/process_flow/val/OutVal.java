/*
 * Implements the output end of a value link: an OutVal stores a value plus a set of observing
 * InVals. Every assignment through value(Object) pushes the change by calling valueReady on each
 * observer. The constructors, the Jackson creator included, set fields directly through setter and
 * notify no one. An InVal adds itself as an observer when it references this val.
 */
package com.draritra.process_flow.val;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeResolver;
import com.draritra.process_flow.engine.serialization.ValValueTypeResolver;

import java.util.HashSet;
import java.util.Set;

/**
 * Outval that picks up value at runtime from another val and pushes it to
 * corresponding inval
 *
 */
public class OutVal extends Val implements IOutVal {

    /**
     * Notification order follows HashSet iteration, so observers must not depend on being called
     * in the order they were added.
     */
    private Set<InVal> fObservers = new HashSet<InVal>();

    public OutVal() {
    }

    /**
     * Uses OPAQUE as the type hint when none is given.
     */
    public OutVal(Object value, Object displayValue, boolean hasValue) {
        setter(value, displayValue, hasValue, SimpleType.OPAQUE);
    }

    @JsonCreator
    public OutVal(@JsonProperty("value") @JsonTypeResolver(ValValueTypeResolver.class) @JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CLASS, property = "@class") Object value,
                  @JsonProperty("displayValue") @JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CLASS, property = "@class") Object displayValue,
                  @JsonProperty("hasValue") boolean hasValue,
                  @JsonProperty("simpleType") SimpleType simpleType) {
        setter(value, displayValue, hasValue, simpleType);
    }

    private void setter(Object value, Object displayValue, boolean hasValue, SimpleType simpleType) {
        this.fValue = fromDeserializedValue(value);
        this.fDisplayValue = fromDeserializedDisplayValue(displayValue);
        this.fHasValue = hasValue;
        this.fSimpleType = simpleType;
        internStrings();
    }

    public <T> OutVal(T newValue) {
        super(newValue);
    }

    @Override
    public void value(Object newValue) {
        // The value is stored before observers are notified, so each observer reads the new value
        // inside valueReady.
        super.value(newValue);
        fObservers.forEach(inVal -> inVal.valueReady());
    }

    @Override
    public void addObserver(InVal observer) {
        fObservers.add(observer);
    }
}
