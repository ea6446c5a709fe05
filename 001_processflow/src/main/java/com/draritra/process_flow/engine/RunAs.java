package com.draritra.process_flow.engine;

public enum RunAs {
    system,
    user;

    /**
     * An unknown or null name gives defaultValue, or system when that is null.
     */
    public static RunAs from(String runAs, RunAs defaultValue) {
        try {
            return valueOf(runAs);
        } catch (IllegalArgumentException | NullPointerException e) {
            return defaultValue != null ? defaultValue : system;
        }
    }
}
