/*
 * Reporting levels where each level includes the ones before it: FLOW reports flows, ACTION adds
 * actions, ON adds steps, and TRACE adds system steps. OFF reports nothing. lookup matches exact,
 * case-sensitive constant names and maps null or unknown names to ON.
 */
package com.draritra.process_flow.engine;

import com.google.common.base.Enums;

public enum Reporting {
    OFF,
    FLOW,
    ACTION,
    ON,
    TRACE;

    public static Reporting lookup(String s) {
        if (s == null) {
            return ON;
        }

        return Enums.getIfPresent(Reporting.class, s).or(ON);
    }

    public boolean isOff() {
        return this == OFF;
    }

    public boolean reportFlow() {
        return this == TRACE || this == ON || this == ACTION || this == FLOW;
    }

    public boolean reportAction() {
        return this == TRACE || this == ON || this == ACTION;
    }

    public boolean reportStep() {
        return this == TRACE || this == ON;
    }

    public boolean reportSystemStep() {
        return this == TRACE;
    }
}
