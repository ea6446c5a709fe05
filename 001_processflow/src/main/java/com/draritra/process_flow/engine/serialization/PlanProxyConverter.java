/*
 * Resolves a PlanProxy to its plan, loading it from the persistor if needed, and uses the proxy's
 * JSON as display text.
 */
package com.draritra.process_flow.engine.serialization;

import com.draritra.process_flow.engine.ProcessPlan;

public class PlanProxyConverter implements IValConverter<PlanProxy> {

    @Override
    public ProcessPlan value(PlanProxy proxy) {
        return proxy.plan();
    }

    @Override
    public String displayValue(PlanProxy proxy) {
        return proxy.toString();
    }

}
