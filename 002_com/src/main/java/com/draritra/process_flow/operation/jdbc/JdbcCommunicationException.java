/*
 * Checked exception that carries only a message; IJdbcExecutionWrapper declares it for
 * communication failures.
 */
package com.draritra.process_flow.operation.jdbc;

public class JdbcCommunicationException extends Exception {
    private static final long serialVersionUID = 608321551346184103L;

    public JdbcCommunicationException(String message) {
        super(message);
    }
}
