/*
 * Names where a running plan's execution came from, each constant carrying a display label.
 * Lookups accept either the constant name or its label and fall back to UNKNOWN.
 */
package com.draritra.process_flow.engine;

import com.google.common.base.Enums;

/**
 * This enumeration is used to determine various aspects about the execution of a running plan.
 */
public enum PlanExecutionSource {
    CRUD_TRIGGER("CRUD Trigger"),
    SCHEDULED_TRIGGER("Schedule Trigger"),
    METRIC_TRIGGER("Metric Trigger"),
    REST_TRIGGER("REST Message Trigger"),
    TEST_BUTTON("Flow Designer Test"),
    SERVICE_CATALOG("Service Catalog Trigger"),
    INBOUND_EMAIL_TRIGGER("Inbound Email Trigger"),
    SCRIPT("Script"),
    DATA_SOURCE("Data Source"),
    REST("REST"),
    DATA_STREAM_VPP("DATA_STREAM_VPP"),
    DYNAMIC_FLOW("Dynamic Flow Trigger"),
    SLA_TASK("SLA Task Trigger"),
    UNKNOWN("Unknown");

    private final String fLabel;

    PlanExecutionSource(String label) {
        fLabel = label;
    }

    public String label() {
        return fLabel;
    }

    public static PlanExecutionSource from(String str) {
        if (str == null) {
            return UNKNOWN;
        }
        // The exact constant name is tried first, e.g. "REST_TRIGGER". The fromLabel argument is
        // evaluated before the call either way, so the label "REST Message Trigger" also resolves
        // to REST_TRIGGER, and any other string gives UNKNOWN.
        return Enums.getIfPresent(PlanExecutionSource.class, str).or(fromLabel(str));
    }

    public static PlanExecutionSource fromLabel(String label) {
        if (label == null) {
            return UNKNOWN;
        }

        // Case-sensitive linear scan; the first constant whose label matches is returned.
        for (PlanExecutionSource src : values()) {
            if (label.equals(src.label())) {
                return src;
            }
        }
        return UNKNOWN;
    }
}
