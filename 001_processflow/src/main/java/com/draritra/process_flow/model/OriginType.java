/*
 * Kinds of origin, paired with an id in OriginIdAndType to identify a component's source.
 */
package com.draritra.process_flow.model;

public enum OriginType {
    FLOW,
    SUBFLOW,
    ACTION,
    ACTION_CUSTOM,
    FLOWLOGIC,
    FLOWLOGIC_FOREACH,
    FLOW_LOGIC_DECISION,
    FLOWLOGIC_DOUNTIL,
    STEP,
    DS_ACTION_PREPROCESS,
    DS_ACTION_WRAPPER,
    FLOWLOGIC_DSWHILE;
}
