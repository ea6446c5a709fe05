/*
 * Read-only result of a JDBC operation. It holds either output text with a row count and an
 * optional complex object, or only an error message, with the unused fields left null or zero.
 */
package com.draritra.process_flow.operation.jdbc;

import com.draritra.cobject.ComplexObject;

public class JdbcOpOutput {

    private String fErrorMessage;
    private String fOutput;
    private int fTotalRows;
    private ComplexObject fJdbcComplexObject;

    /**
     * Shared instance with every field null or zero; it can be reused because no setter exists.
     */
    static final JdbcOpOutput EMPTY = new JdbcOpOutput();

    private JdbcOpOutput() {
        super();
    }

    JdbcOpOutput(final String output, final int totalRows) {
        fOutput = output;
        fTotalRows = totalRows;
    }

    JdbcOpOutput(final String output, final int totalRows, final ComplexObject complexObject) {
        fOutput = output;
        fTotalRows = totalRows;
        fJdbcComplexObject = complexObject;
    }
    JdbcOpOutput(final String errorMessage) {
        fErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return fErrorMessage;
    }
    public String getOutput() {
        return fOutput;
    }
    public int getTotalRows() {
        return fTotalRows;
    }

    public Object getJdbcComplexObject() {
        return fJdbcComplexObject;
    }

}
