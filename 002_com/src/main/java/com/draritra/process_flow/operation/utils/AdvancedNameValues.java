/*
 * Jackson-bound form of the newer name/value metadata: a type string plus an array of items, each
 * read later by NameValueGenerator.
 */
package com.draritra.process_flow.operation.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AdvancedNameValues {
    /**
     * Package-private attribute keys that NameValueGenerator looks up in each item's attribute
     * map.
     */
    static final String OMIT_IF_EMPTY_ATTRIBUTE = "omit_if_empty";
    static final String MANDATORY = "mandatory";

    private final String fType;
    private final NameValueItem[] fValue;

    @JsonCreator
    AdvancedNameValues(@JsonProperty("type") String type, @JsonProperty("value") NameValueItem[] value) {
        fType = type;
        fValue = value;
    }

    public String getType() {
        return fType;
    }

    public NameValueItem[] getValue() {
        return fValue;
    }
}
