// Stand-in for the host's logger: writes each line with its level to standard error; debug lines
// only when the system property host.debug is true.
package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.logging.IPFLogger;

public class HostLogger implements IPFLogger {

    private static final boolean DEBUG = Boolean.getBoolean("host.debug");

    @Override
    public void debug(String message) {
        if (DEBUG) {
            log("DEBUG", message);
        }
    }

    @Override
    public void info(String message) {
        log("INFO", message);
    }

    @Override
    public void warn(String message) {
        log("WARN", message);
    }

    @Override
    public void error(String message) {
        log("ERROR", message);
    }

    private void log(String level, String message) {
        System.err.println("[" + level + "] " + message);
    }
}
