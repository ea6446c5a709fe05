// Stand-in for the shared library's logger factory (com.draritra.core_automation_common.logging); writes to JDK logging.
package com.draritra.core_automation_common.logging;

/**
 * Hands out loggers writing to the JDK logger of the class's name (errors at SEVERE).
 */
public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(clazz.getName());
        return logger::severe;
    }
}
