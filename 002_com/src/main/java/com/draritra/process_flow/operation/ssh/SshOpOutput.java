/*
 * Holds the result of one SSH operation: the captured command output and an optional error
 * message, where any non-null message marks the run as failed.
 */
package com.draritra.process_flow.operation.ssh;

public class SshOpOutput {

    private String fOutput;
    private String fExecutionError;

    public String getOutput() {
        return fOutput;
    }

    public void setOutput(String output) {
        fOutput = output;
    }

    /**
     * Derived from the message alone, so setting a null message through setExecutionError clears
     * the failure state.
     */
    public boolean isExecutionError() {
        return fExecutionError != null;
    }

    public void setExecutionError(String message) {
        fExecutionError = message;
    }

    public String getExecutionError() {
        return fExecutionError;
    }
}
