// Stand-in for the shared library's remote-agent selection failure (com.draritra.automation_common.integration.exceptions).
package com.draritra.automation_common.integration.exceptions;

/**
 * No remote agent fits the connection's application and capabilities.
 */
public class NoSuitableMidServerFoundException extends Exception {

    private static final long serialVersionUID = 1L;
}
