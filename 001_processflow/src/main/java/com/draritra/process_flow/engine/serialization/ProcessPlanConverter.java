/*
 * Wraps a plan in a new PlanProxy. The display text is that proxy's JSON, which holds the plan's
 * own JSON inside its persistor.
 */
package com.draritra.process_flow.engine.serialization;

import com.draritra.process_flow.engine.ProcessPlan;

public class ProcessPlanConverter implements IValConverter<ProcessPlan> {

    @Override
    public Object value(ProcessPlan raw) {
        return new PlanProxy(raw);
    }

    @Override
    public String displayValue(ProcessPlan raw) {
        return new PlanProxy(raw).toString();
    }

}
