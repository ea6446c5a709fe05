/*
 * Carries an error message and a map of extra data. Jackson writes them under the property names
 * "Message" and "Data" and rebuilds the object through the annotated two-argument constructor.
 */
package com.draritra.process_flow.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used in @OpException to carry the message and
 * additional data defined in the exceptionData map
 **/

public class OpError {

    @JsonProperty(value = "Message")
    private String message;
    @JsonProperty(value = "Data")
    private Map<String, Object> data;

    public OpError() {
        // The default state reads "No Errors" and has an empty, mutable map.
        this.message = "No Errors";
        this.data = new HashMap<>();
    }

    @JsonCreator
    public OpError(@JsonProperty(value = "Message") String message, @JsonProperty(value = "Data") Map<String, Object> data) {
        // Keeps the given map reference itself, so later changes by the caller show through
        // errorData(). A null map stays null.
        this.message = message;
        this.data = data;
    }
    
    public String message() {
        return this.message;
    }

    public void message(String message) {
        this.message = message;
    }

    /**
     * Replaces the map reference rather than merging entries into it.
     */
    public void errorData(Map<String, Object> Opdata) {
        data = Opdata;
    }

    public Map<String, Object> errorData() {
        return data;
    }
}
