package com.draritra.process_flow.operation.xmlparser;

import com.glide.util.Log;

/**
 * This a simple class containing some logic to compute the amount of wall clock
 * time between two points of execution.
 *
 */
public class LoggingTimer {

    private final String fOperationName;
    private final long fBeginTimeInNs;

    private LoggingTimer(String operationName, long beginTimeInNs) {
        fOperationName = operationName;
        fBeginTimeInNs = beginTimeInNs;
    }

    /**
     * nanoTime only has meaning as a difference, which makes it suited to elapsed time.
     */
    public static LoggingTimer start(String operationName) {
        long beginTimeInNs = System.nanoTime();
        LoggingTimer loggingTimer = new LoggingTimer(operationName, beginTimeInNs);
        return loggingTimer;
    }

    public void stop() {
        long endTimeInNs = System.nanoTime();
        long durationInNs = endTimeInNs - fBeginTimeInNs;
        // Integer division truncates, so 1,999,999 ns is logged as 1 ms. stop can be called again
        // and always measures from start.
        long durationInMs = durationInNs / 1000 / 1000;
        String message = String.format("%s took %d ms (wall clock time) to execute", fOperationName, durationInMs);
        Log.info(message);
    }
}
