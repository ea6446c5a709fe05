package com.draritra.process_flow.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A immutable class for OriginId and type. Functions as value object.
 */
public class OriginIdAndType {

    /**
     * No setters exist, so the id and type are fixed once the object is constructed, including
     * through JSON.
     */
    private String fId;
    private OriginType fType;

    @JsonCreator
    public OriginIdAndType(@JsonProperty("id") String id, @JsonProperty("type") OriginType type) {
        this.fId = id;
        this.fType = type;
    }

    public String getId() {
        return fId;
    }

    public OriginType getType() {
        return fType;
    }
}
