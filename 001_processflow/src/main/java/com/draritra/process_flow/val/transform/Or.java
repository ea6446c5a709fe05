/*
 * Returns the first source that has a value, reusing PeekNonEmpty's logic unchanged.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

public class Or extends PeekNonEmpty {

    @JsonCreator
    public Or(@JsonProperty("outVal")IOutVal...  outVals) {
        super(outVals);
    }

}
