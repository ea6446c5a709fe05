// Stand-in for the shared library's WS-Security policy failure (com.draritra.commons.outbound.ws).
package com.draritra.commons.outbound.ws;

/**
 * A WS-Security policy could not be found or used.
 */
public class WSPolicyException extends Exception {

    private static final long serialVersionUID = 1L;

    public WSPolicyException(String message) {
        super(message);
    }
}
