package com.draritra.process_flow.val;

/*
 * Type hints of values.
 */
public enum SimpleType {
    /**
     * OPAQUE is the default hint of IOutVal and the type given by OutVal's three-argument
     * constructor.
     */
    OPAQUE, ENCODED_QUERY, PASSWORD2, CHOICE, DATE, REFERENCE, LIST, DURATION,
}
