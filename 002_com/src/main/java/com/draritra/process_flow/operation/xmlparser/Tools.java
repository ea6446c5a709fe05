package com.draritra.process_flow.operation.xmlparser;

/**
 * String helpers for the XML parser.
 */
final class Tools {

    /**
     * Joins the parts in order; a null part adds "null", as string concatenation does.
     */
    static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
