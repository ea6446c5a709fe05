/*
 * Base for transforms over several source vals: it passes null to the single-source parent and
 * overrides every method that would read the parent's source, routing each to its own array.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;

import java.util.stream.Stream;

/**
 * IOutVal that transforms a set of IOutVals
 */
public abstract class MultiValTransform extends ValTransform {

    @JsonProperty("outVal")
    private IOutVal[] fOutVal;

    protected MultiValTransform(IOutVal[]  outVal) {
        super(null);
        this.fOutVal = outVal;
    }

    public boolean hasValue() {
        // Every source must have a value; an empty array yields true.
        return Stream.of(fOutVal).allMatch(outVal -> outVal.hasValue());
    }

    protected IOutVal outVal() {
        // Expects at least one source; an empty array throws ArrayIndexOutOfBoundsException here.
        return fOutVal[0];
    }

    protected IOutVal[] outVals() {
        return fOutVal;
    }

    @Override
    public void addObserver(InVal inVal) {
        // Registering with each source lets the observer follow a change in any input.
        Stream.of(fOutVal).forEach(outVal -> outVal.addObserver(inVal));
    }

}
