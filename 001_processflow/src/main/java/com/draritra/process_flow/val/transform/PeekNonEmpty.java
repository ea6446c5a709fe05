/*
 * Picks the first source, in constructor order, that currently has a value, and reports a value
 * whenever at least one source does.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

import java.util.Optional;
import java.util.stream.Stream;

public class PeekNonEmpty extends MultiValTransform {

    @JsonCreator
    public PeekNonEmpty(@JsonProperty("outVal") IOutVal... outVal) {
        super(outVal);

    }

    public boolean hasValue() {
        // Relaxes the parent's rule that every source must have a value to any single one.
        return Stream.of(outVals()).anyMatch(outVal -> outVal.hasValue());
    }

    public Object value() {

        Optional<IOutVal> firstValued = Stream.of(outVals()).filter(outVal -> outVal.hasValue()).findFirst();
        // With no valued source the result is null.
        return firstValued.isPresent() ? firstValued.get().value() : null;

    }

}
