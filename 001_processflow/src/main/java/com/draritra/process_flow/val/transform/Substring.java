/*
 * Cuts a fixed character range out of a source val's text form, yielding an empty string when the
 * source value is null.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

public class Substring extends ValTransform {

    @JsonProperty("begin")
    private int fBegin;
    @JsonProperty("end")
    private int fEnd;

    @JsonCreator
    public Substring(
        @JsonProperty("outVal") IOutVal outVal,
        @JsonProperty("begin") int begin,
        @JsonProperty("end") int end) {
        super(outVal);
        fBegin = begin;
        fEnd = end;
    }

    public Object value() {
        if (outVal().value() == null) {
            return "";
        }
        // begin is inclusive and end exclusive, so "abcdef" with 1 and 3 gives "bc"; indices
        // outside the text throw StringIndexOutOfBoundsException.
        return outVal().value().toString().substring(fBegin, fEnd);
    }


}
