package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.draritra.process_flow.val.IOutVal;

/**
 * A val transform that escapes a string for JSON validity. Text {@code "quo\"te"}
 * will be turned into text {@code "quo\\\"te"}
 */
public class JSONValEncoder extends ValTransform {
    @JsonCreator
    public JSONValEncoder(@JsonProperty("outVal") IOutVal outVal) {
        super(outVal);
    }

    @Override
    public Object value() {
        if (! outVal().hasValue()) {
            return null;
        }

        final String displayValue = outVal().displayValue();
        if (displayValue == null) {
            return null;
        }
        final JsonStringEncoder jsonStringEncoder = new JsonStringEncoder();
        // quoteAsString escapes quotes, backslashes and control characters but adds no surrounding
        // quotes, so the result fits inside an existing JSON string.
        final char[] escapedValue = jsonStringEncoder.quoteAsString(displayValue);
        return String.valueOf(escapedValue);
    }
}
