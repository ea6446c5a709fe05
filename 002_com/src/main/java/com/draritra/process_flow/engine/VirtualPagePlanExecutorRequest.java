/*
 * Holds the inputs for running a virtual page's process plan: the engine, the plan, its input
 * values, the page id and a parent context id. Callers set values on the nested Builder in any
 * order and then call build. Build rejects the request if the plan, engine, inputs or page id is
 * null, while the parent context id may stay null. The fields are final and exposed only through
 * getters, so a built request does not change which objects it refers to.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.val.ValMap;

/**
 * Data class used for encapsulating virtual page plan invocation input parameters.
 */
public class VirtualPagePlanExecutorRequest {

    private final ProcessEngine fProcessEngine;
    private final ValMap fPlanInputs;
    private final String fParentContextId;
    private final String fVirtualPageId;
    private final ProcessPlan fVirtualPageProcessPlan;

    /**
     * Private, so every instance comes from Builder.build after its null checks have passed.
     */
    private VirtualPagePlanExecutorRequest(Builder builder){
        fProcessEngine = builder.processEngine;
        fVirtualPageProcessPlan = builder.virtualPageProcessPlan;
        fPlanInputs = builder.planInputs;
        fParentContextId = builder.parentContextId;
        fVirtualPageId = builder.virtualPageId;
    }

    public ProcessEngine getProcessEngine() {
        return fProcessEngine;
    }

    public ValMap getPlanInputs() {
        return fPlanInputs;
    }

    public String getParentContextId() {
        return fParentContextId;
    }

    public String getVirtualPageId() {
        return fVirtualPageId;
    }

    public ProcessPlan getVirtualPageProcessPlan() {
        return fVirtualPageProcessPlan;
    }

    public static class Builder{

        private ProcessEngine processEngine;
        private String virtualPageId;
        private ValMap planInputs;
        private ProcessPlan virtualPageProcessPlan;
        private String parentContextId;

        /**
         * Specifies the Process Engine
         */
        public Builder withProcessEngine(ProcessEngine processEngine) {
            this.processEngine = processEngine;
            return this;
        }

        /**
         * Virtual Page trigger config process plan template
         */
        public Builder withVirtualPageProcessPlan(ProcessPlan virtualPageProcessPlanTemplate) {
            this.virtualPageProcessPlan = virtualPageProcessPlanTemplate;
            return this;
        }

        public Builder withPlanInputs(ValMap inputs) {
            this.planInputs = inputs;
            return this;
        }

        public Builder withParentContextId(String contextId) {
            this.parentContextId = contextId;
            return this;
        }

        public Builder withPageId(String id) {
            this.virtualPageId = id;
            return this;
        }

        /**
         * Throws IllegalStateException naming the missing field, e.g. a null page id gives a
         * message that mentions virtualPageId.
         */
        private void checkVariableState(String variableName, Object variable) {
            if (variable == null) {
                throw new IllegalStateException(String.format("The Virtual Page Process Plan Executor Request is not in a complete state due to %s being encountered as a null value", variableName));
            }
        }

        /**
         * The checks run in a fixed order, so when several fields are null the message names the
         * first of plan, engine, inputs and page id.
         */
        private void checkRequestState() {
            checkVariableState("virtualPageProcessPlan", virtualPageProcessPlan);
            checkVariableState("processEngine", processEngine);
            checkVariableState("planInputs", planInputs);
            checkVariableState("virtualPageId", virtualPageId);
        }
        
        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * produce several requests, with further with calls in between.
         */
        public VirtualPagePlanExecutorRequest build(){
            checkRequestState();
            return new VirtualPagePlanExecutorRequest(this);
        }
    }

}
