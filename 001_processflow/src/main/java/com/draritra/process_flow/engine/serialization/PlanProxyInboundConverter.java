/*
 * Keeps an incoming PlanProxy as the value itself and gives it null as display text.
 */
package com.draritra.process_flow.engine.serialization;

public class PlanProxyInboundConverter implements IValConverter<PlanProxy> {
    @Override
    public Object value(PlanProxy planProxy) {
        return planProxy;
    }

    @Override
    public String displayValue(PlanProxy planProxy) {
        return null;
    }
}
