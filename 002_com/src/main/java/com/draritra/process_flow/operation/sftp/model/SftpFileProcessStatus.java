/*
 * Records the outcome of one file's processing or cleanup step as a result string plus an optional
 * error message. The constants give the result values, but fResult accepts any string. The only
 * constructor is the Jackson creator, so code and JSON input both build instances with the two
 * values together.
 */
package com.draritra.process_flow.operation.sftp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A null error message is left out of the JSON, so successful results serialize with only their
 * result.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SftpFileProcessStatus
{

    public static final String COPIED = "copied";

    public static final String SKIPPED = "skipped";

    public static final String DELETED = "deleted";

    public static final String ERROR = "error";

    /**
     * This value begins with a space, so comparisons must use the constant itself rather than a
     * retyped or trimmed literal.
     */
    public static final String CLEANED_UP = " cleaned up";

    public static final String CLEANUP_ERROR = "error in cleanup";

    public static final String DIR_SOURCE_CLEAN_ONLY = "dir present on target";

    public static final String NOT_ATTEMPTED = "not attempted";

    /**
     * Free-form string; nothing restricts it to the constants above.
     */
    private String fResult;
    private String fErrorMessage;

    public String getResult()
    {
        return fResult;
    }

    public void setResult(String result)
    {
        this.fResult = result;
    }

    public String getErrorMessage()
    {
        return fErrorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.fErrorMessage = errorMessage;
    }

    /**
     * Constructor used by Jackson to deserialize
     * a status from JSON input.
     * 
     * @param result result string
     * @param errorMessage error message string
     */
    @JsonCreator
    public SftpFileProcessStatus(@JsonProperty("result") String result, @JsonProperty("errorMessage") String errorMessage)
    {
        fResult = result;
        fErrorMessage = errorMessage;
    }

}
