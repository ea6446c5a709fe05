/*
 * Tests whether a source val is below a fixed comparison value, optionally allowing equality, and
 * returns a Boolean, or null when the source has no value.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

public class LessThan extends ValTransform {

    @JsonProperty("compareTo")
    private Object fCompareTo;

    @JsonProperty("eq")
    private boolean fOrEqualTo;

    @JsonCreator
    public LessThan(@JsonProperty("outVal") IOutVal outVal,
                       @JsonProperty("eq")  boolean orEqualTo,
                       @JsonProperty("compareTo") Object compareTo) {
        super(outVal);
        fOrEqualTo = orEqualTo;
        fCompareTo = compareTo;
    }

    public Object value() {

        if (! outVal().hasValue()) {
            return null;
        }

        if(outVal().value() == null) {// nulls are always less than
            return true;
        }

        if (fCompareTo == null) { // non-null is never lessThan
            return false;
        }

        // PFComparator compares numerically when the source is a Number, parsing a String
        // compareTo, so 3 against "5" gives -1 and the result is true; equal values pass only when
        // eq is set.
        int result = PFComparator.compare(outVal().value(), fCompareTo);
        return (result < 0 || (fOrEqualTo && result == 0));

    }

}
