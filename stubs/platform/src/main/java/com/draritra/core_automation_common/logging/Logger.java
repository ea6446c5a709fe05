// Stand-in for the shared library's logger (com.draritra.core_automation_common.logging).
package com.draritra.core_automation_common.logging;

/**
 * A named logger; only errors are logged through it.
 */
public interface Logger {

    void error(String message);
}
