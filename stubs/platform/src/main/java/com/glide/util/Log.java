// Stand-in for the platform's static log (com.glide.util); writes to JDK logging.
package com.glide.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging to the JDK logger "com.glide.util.Log": debug is FINE, info INFO, error SEVERE.
 */
public class Log {

    private static final Logger fLogger = Logger.getLogger(Log.class.getName());

    public static void debug(String message) {
        fLogger.fine(message);
    }

    public static void info(String message) {
        fLogger.info(message);
    }

    public static void error(String message) {
        fLogger.severe(message);
    }

    public static void error(String message, Throwable t) {
        fLogger.log(Level.SEVERE, message, t);
    }
}
