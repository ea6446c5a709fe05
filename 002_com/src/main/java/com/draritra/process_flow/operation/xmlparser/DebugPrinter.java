package com.draritra.process_flow.operation.xmlparser;

import com.glide.util.DebugLogProperty;
import com.glide.util.DebugLogger;

/**
 * This util class will conditionally only build/concat the debug text if debug
 * logging is enabled.
 */
class DebugPrinter {
    private static final boolean DEBUGGING_LOCALLY = false;

    private static final DebugLogger fDebugLogger = DebugLogger.getLogger(DebugLogProperty.XMLPARSER_DEBUG_PROPERTY,
            "xmlparser");

    /**
     * Collects text until flush. Access is guarded by this instance's lock.
     */
    private final StringBuffer fStringBuffer = new StringBuffer();

    /**
     * Print debug statements quickly to a stringbuffer.
     */
    public void print(String s) {
        // Returns before touching the buffer when debug logging is off.
        if (!fDebugLogger.isDebugEnabled()) {
            return;
        }

        synchronized (this) {
            fStringBuffer.append(s);
        }
    }

    /**
     * Concatenates the text together then prints it to a stringbuffer.
     */
    public void print(String... strings) {
        // Checked before concatenating, so the strings are not joined when the output would be
        // discarded.
        if (!fDebugLogger.isDebugEnabled()) {
            return;
        }

        String concatenatedString = Tools.concat(strings);
        print(concatenatedString);
    }

    public void flush() {
        if (!fDebugLogger.isDebugEnabled()) {
            return;
        }

        synchronized (this) {
            // glide logger
            fDebugLogger.debug(fStringBuffer.toString());

            // Cleared after logging, so each flush emits only text added since the previous one.
            fStringBuffer.delete(0, fStringBuffer.length());
        }
    }
}
