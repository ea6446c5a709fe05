/*
 * Combines several source vals by taking the last one, in list order, that currently has a value,
 * and counts as having a value when any source does. The constructor copies the sources into its
 * own list beside the array given to the parent.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

import java.util.ArrayList;
import java.util.List;

public class LastSet extends MultiValTransform {

    private List<IOutVal> fOutVals = new ArrayList<>();

    @JsonCreator
    public LastSet(@JsonProperty("outVal") IOutVal... outVals) {
        super(outVals);
        for(IOutVal val : outVals) {
            fOutVals.add(val);
        }
    }

    @Override
    public boolean hasValue() {
        for(IOutVal val : fOutVals) {
            if (val.hasValue()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Appends only to this class's list, which hasValue and value read.
     */
    public void addOutval(IOutVal val) {
        fOutVals.add(val);
    }
    public Object value() {
        Object value = null;
        for(IOutVal val : fOutVals) {
            if(val.hasValue()) {
                // Later entries overwrite earlier ones, so for sources a="x", b unset, c="z" the
                // result is "z"; null when none has a value.
                value = val.value();
            }
        }
        return value;
    }

}
