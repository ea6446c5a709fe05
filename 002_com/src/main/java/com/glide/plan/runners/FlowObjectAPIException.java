/*
 * Checked exception for failures of flow object API calls. Its four constructors mirror those of
 * Exception, with an optional message and an optional cause.
 */
package com.glide.plan.runners;

/**
 * An exception class to represent flow object api
 * execution exceptions.
 * 
 */
public class FlowObjectAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    public FlowObjectAPIException() {
        super();
    }

    public FlowObjectAPIException(String message) {
        super(message);
    }

    public FlowObjectAPIException(Throwable cause) {
        super(cause);
    }

    public FlowObjectAPIException(String message, Throwable cause) {
        super(message, cause);
    }

}
