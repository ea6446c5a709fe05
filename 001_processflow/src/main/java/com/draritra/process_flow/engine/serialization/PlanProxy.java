/*
 * Stands in for a ProcessPlan inside JSON: only its persistor is written, and the plan is rebuilt
 * from it on demand. Built from a plan, it uses a StringPlanPersistor; built by Jackson, it gets
 * whatever persistor the JSON names.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.engine.IPlanConfig;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.exception.ProcessAutomationException;

import java.io.IOException;

public class PlanProxy {
    private IPlanPersistor fPersistor;
    private ProcessPlan fPlan;

    @JsonCreator
    public PlanProxy(@JsonProperty("persistor") IPlanPersistor planPersistor) {
        super();
        fPersistor = planPersistor;
    }

    public PlanProxy(ProcessPlan plan) {
        this(new StringPlanPersistor());
        fPlan = plan;
    }

    @JsonProperty ("persistor")
    private IPlanPersistor serializePersistor() {
        // Jackson reads this property while writing, so serializing first stores the current plan
        // into the persistor. With a null plan, a StringPlanPersistor keeps its earlier JSON.
        fPersistor.store(fPlan);
        return fPersistor;
    }


    public IPlanConfig planConfig() {
        if (fPersistor instanceof IPlanConfig) {
            return (IPlanConfig)fPersistor;
        }
        return IPlanConfig.DEFAULT;
    }

    public ProcessPlan plan() {
        if(null == fPlan) {
            // The plan is loaded on the first call and cached; plan(ProcessPlan) replaces the
            // cached one.
            fPlan = fPersistor.retrieve();
        }
        return fPlan;
    }

    public PlanProxy plan(ProcessPlan plan){
        fPlan = plan;
        return this;
    }

    @Override
    public String toString() {
        try {
            return MapperFactory.getWriter().writeValueAsString(this);
        } catch (IOException e) {
            throw new ProcessAutomationException("unable to serialize PlanProxy for plan=" + fPlan.id(), e);
        }
    }
}
