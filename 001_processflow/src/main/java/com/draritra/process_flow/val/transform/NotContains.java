/*
 * Yields true when the source does not contain the given value, handing the search to IndexOf, and
 * null when the source has no value or no search value is set.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.SimpleType;

/**
 * Tests whether a String does not contain a sub-string.
 */
public class NotContains extends ValTransform {

    @JsonProperty("notcontains")
    private Object fNotContains;

    @JsonCreator
    public NotContains( @JsonProperty("outVal") IOutVal outVal,
                         @JsonProperty("notcontains")  Object notcontains) {
        super(outVal);
        this.fNotContains = notcontains;
    }

    @Override
    public Object value() {

        if (!outVal().hasValue()) {
            return null;
        }
        if (fNotContains == null) {
            return null;
        }
        // For a LIST-hinted source the search runs over its display text, wrapped in a plain
        // OutVal, rather than over the list value itself.
        IOutVal outVal = SimpleType.LIST.equals(this.outVal().hint()) ? new OutVal(this.outVal().displayValue()) : this.outVal();
        IndexOf indexOf = new IndexOf(outVal, fNotContains);
        // A negative IndexOf result counts as absent, so the test is true.
        return ((Integer) indexOf.value()).intValue() < 0;
    }

}
