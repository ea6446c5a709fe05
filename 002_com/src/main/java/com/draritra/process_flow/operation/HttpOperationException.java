/*
 * A checked exception carrying only a message, used by HttpOperation for request failures that it
 * records as an error rather than rethrows.
 */
package com.draritra.process_flow.operation;

public class HttpOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpOperationException(String message) {
        super(message);
    }

}
