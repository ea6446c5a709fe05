/*
 * One name/value entry built by Jackson from the "name", "value" and "attributes" properties; the
 * attributes map holds flags such as mandatory and omit_if_empty that NameValueGenerator reads to
 * decide whether the entry is kept.
 */
package com.draritra.process_flow.operation.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class NameValueItem {

    private final String fName;
    private final String fValue;
    /**
     * Values are Object because a flag may be a JSON boolean or a string.
     */
    private final Map<String, Object> fAttributes;

    @JsonCreator
    NameValueItem(@JsonProperty("name") String name, @JsonProperty("value") String value,
        @JsonProperty("attributes") Map<String, Object> attributes) {
        this.fName = name;
        this.fValue = value;
        this.fAttributes = attributes;
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }

    public Map<String, Object> getAttributes() {
        return fAttributes;
    }
}
