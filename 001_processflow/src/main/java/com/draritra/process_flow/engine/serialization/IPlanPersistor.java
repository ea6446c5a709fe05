/*
 * Stores and restores a ProcessPlan. The JSON carries the implementation's minimal class name
 * under "@class" to pick the type on read.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draritra.process_flow.engine.ProcessPlan;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@class")
public interface IPlanPersistor {
    ProcessPlan retrieve();
    void store(ProcessPlan plan);
}
