// Stand-in for the platform's switchable debug logger (com.glide.util); writes to JDK logging.
package com.glide.util;

import java.util.logging.Logger;

/**
 * Logs debug text while its DebugLogProperty switch is on; the switch is read on every call.
 */
public class DebugLogger {

    private final DebugLogProperty fProperty;
    private final Logger fLogger;

    private DebugLogger(DebugLogProperty property, String name) {
        fProperty = property;
        fLogger = Logger.getLogger(name);
    }

    /**
     * @param name the JDK logger name the text is written to
     */
    public static DebugLogger getLogger(DebugLogProperty property, String name) {
        return new DebugLogger(property, name);
    }

    public boolean isDebugEnabled() {
        return Boolean.getBoolean(fProperty.name());
    }

    /**
     * Written at INFO level when the switch is on, so it shows without changing JDK log levels.
     */
    public void debug(String message) {
        if (isDebugEnabled()) {
            fLogger.info(message);
        }
    }
}
