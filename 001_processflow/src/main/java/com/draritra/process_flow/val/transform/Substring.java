package com.draritra.process_flow.val.transform;

import com.draritra.process_flow.val.IOutVal;

public class Substring extends ValTransform {

    private int fBegin;
    private int fEnd;

    public Substring(IOutVal outVal, int begin, int end) {
        super(outVal);
        fBegin = begin;
        fEnd = end;
    }

    public Object value() {
        // A null source yields an empty string rather than null.
        if (outVal().value() == null) {
            return "";
        }
        // Bounds follow String.substring, and out-of-range indexes throw
        // StringIndexOutOfBoundsException.
        return outVal().value().toString().substring(fBegin, fEnd);
    }


}
