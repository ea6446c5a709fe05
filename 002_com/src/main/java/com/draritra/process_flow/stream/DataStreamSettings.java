package com.draritra.process_flow.stream;

/**
 * Settings to configure the way the data stream records are handled.
 */
public class DataStreamSettings {
    /**
     * <code>true</code> if records should be captured.
     */
    private boolean fCaptureRecords;
    
    /**
     * @param captureRecords <code>true</code> if records should be captured.
     */
    public void captureRecords(boolean captureRecords) {
        // Capture is off until this is called with true.
        fCaptureRecords = captureRecords;
    }
    
    /**
     * <code>true</code> if records should be captured.
     */
    public boolean isCaptureRecords() {
        return fCaptureRecords;
    }

}
