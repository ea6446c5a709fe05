/*
 * Carries the outcome of one SFTP operation: a status from SftpStatus, a success message or an
 * execution error, and for partial retries the context id, resume index and count of non-retryable
 * file errors. The setSuccess, setFailure, setRetryFull and setRetryAtIndex helpers set the
 * message and status together, so callers normally use one of them rather than the plain setters.
 */
package com.draritra.process_flow.operation.sftp.model;

import java.util.Arrays;

public class SftpOpOutput {

    private String fExecutionError;
    private String fResult;
    private SftpStatus fStatus;
    private String fContextId;
    /**
     * A primitive int, so it reads 0 until setRetryAtIndex or setRetryIndex runs;
     * fNonRetryableFileErrors stays null instead.
     */
    private int fRetryIndex;
    private Integer fNonRetryableFileErrors;

    public static enum SftpStatus {
        /**
         * Each constant carries a lower-case wire value, and toString returns that value, so
         * string concatenation yields "retry_partial" rather than "RETRY_PARTIAL".
         */
        SUCCESS("success"), FAILURE("failure"), RETRY("retry"), RETRY_PARTIAL("retry_partial");

        private String value;

        SftpStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.getValue();
        }

        /**
         * Scans the constants for an exact, case-sensitive match on the wire value. Unknown input
         * returns null, and so does null input, because equals(null) is false. For example,
         * "retry" gives RETRY, while "Retry" gives null.
         */
        public static SftpStatus findByValue(String lookupValue) {
            return Arrays.stream(SftpStatus.values()).
                          filter(value -> value.getValue().equals(lookupValue)).
                          findFirst().orElse(null);
            
        }
    }

    public String getContextId() {
        return fContextId;
    }

    public void setContextId(String contextId) {
        this.fContextId = contextId;
    }

    public int getRetryIndex() {
        return fRetryIndex;
    }

    public void setRetryIndex(int retryIndex) {
        this.fRetryIndex = retryIndex;
    }

    public String getResult() {
        return fResult;
    }

    public void setResult(String result) {
        this.fResult = result;
    }

    /**
     * Tests only whether an error message is present, independent of the status. setSuccess leaves
     * any earlier error message in place.
     */
    public boolean isExecutionError() {
        return this.fExecutionError != null;
    }

    public void setExecutionError(String message) {
        this.fExecutionError = message;
    }

    public String getExecutionError() {
        return this.fExecutionError;
    }

    public void setSuccess(String message) {
        setResult(message);
        setStatus(SftpStatus.SUCCESS);
    }

    public void setFailure(String message) {
        setExecutionError(message);
        setStatus(SftpStatus.FAILURE);
    }

    public void setRetryFull(String message) {
        setExecutionError(message);
        setStatus(SftpStatus.RETRY);
    }

    /**
     * Besides the error and RETRY_PARTIAL status, this stores where work should resume (context id
     * and index) and how many file errors cannot be retried; the int count is boxed into the
     * Integer field.
     */
    public void setRetryAtIndex(String message, String contextId, int index, int totalFailures) {
        setExecutionError(message);
        setStatus(SftpStatus.RETRY_PARTIAL);
        setContextId(contextId);
        setRetryIndex(index);
        setNonRetryableFileErrors(totalFailures);
    }

    public SftpStatus getStatus() {
        return fStatus;
    }

    public void setStatus(SftpStatus status) {
        this.fStatus = status;
    }


    public Integer getNonRetryableFileErrors() {
        return fNonRetryableFileErrors;
    }

    public void setNonRetryableFileErrors(Integer fNonRetryableFileErrors) {
        this.fNonRetryableFileErrors = fNonRetryableFileErrors;
    }
}
