// Stand-in for the shared library's invalid operation failure (com.draritra.automation_common.integration.exceptions).
package com.draritra.automation_common.integration.exceptions;

/**
 * A remote command (JDBC, SSH, SCP, PowerShell) could not be carried out.
 */
public class InvalidOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidOperationException(String message) {
        super(message);
    }
}
