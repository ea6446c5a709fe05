/*
 * Mutable result holder for an SCP operation: output text, the file size (zero until set) and an
 * optional error message.
 */
package com.draritra.process_flow.operation.scp;

public class ScpOpOutput {

    private String fOutput;
    private String fExecutionError;
    private long fFileSize;

    public ScpOpOutput() {
    }

    public String getOutput() {
        return fOutput;
    }

    public void setOutput(final String output) {
        fOutput = output;
    }

    /**
     * An error counts as present only while the message is non-null, so setting null clears it.
     */
    public boolean hasExecutionError() {
        return fExecutionError != null;
    }

    public void setExecutionError(final String message) {
        fExecutionError = message;
    }

    public String getExecutionError() {
        return fExecutionError;
    }

    public long getFileSize() {
        return fFileSize;
    }

    public void setFileSize(final long fileSize) {
        fFileSize = fileSize;
    }
}
