/*
 * Yields true when a source val differs from a fixed value, negating Equals for non-null sources
 * and deciding a null source directly.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

public class NotEquals extends ValTransform {

    @JsonProperty("notEqualTo")
    private Object fNotEqualTo;

    @JsonCreator
    public NotEquals(@JsonProperty("outVal") IOutVal outVal,
                     @JsonProperty("notEqualTo") Object notEqualTo) {
        super(outVal);
        fNotEqualTo = notEqualTo;
    }

    public Object value() {
        if(outVal().value() == null) {// nulls are only equalTo nulls and empty string
            // A null source differs only from a non-null, non-empty target, so targets null or ""
            // give false; hasValue is not checked first.
            if(fNotEqualTo != null && !fNotEqualTo.equals("")){
                return true;
            } else {
                return  false;
            }
        }
        Equals equals = new Equals(this.outVal(), this.fNotEqualTo);
        return !((Boolean)equals.value()).booleanValue();
    }

}
