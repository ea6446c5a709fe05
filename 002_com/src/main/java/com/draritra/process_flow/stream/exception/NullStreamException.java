/*
 * Unchecked exception with only a message; SplitterOperation throws it when its input stream is a
 * null stream.
 */
package com.draritra.process_flow.stream.exception;

public class NullStreamException extends RuntimeException {

    public NullStreamException(String message) {
        super(message);
    }

    private static final long serialVersionUID = -6231673725779196633L;

}
