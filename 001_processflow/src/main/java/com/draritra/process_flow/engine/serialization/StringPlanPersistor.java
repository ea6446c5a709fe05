/*
 * Persists a plan as its JSON text in the "json" property, and parses that text again on every
 * retrieve call.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.serialization.filter.val.ValSerializeFilterChain;

public class StringPlanPersistor implements IPlanPersistor {
    @JsonProperty ("json")
    private String fJSON;

    @Override
    public ProcessPlan retrieve() {
        return ProcessPlan.fromJSON(fJSON);
    }

    @Override
    public void store(ProcessPlan plan) {
        if(null != plan) {
            // The filter chain's subflow dedupe reset runs on both sides of plan.toJSON(), so the
            // nested write starts and ends with that state reset.
            ValSerializeFilterChain.resetDedupeForSubflow();
            fJSON = plan.toJSON();
            ValSerializeFilterChain.resetDedupeForSubflow();
        }
    }

}
