/*
 * Sends one feature-usage tracking event tagged with PLUGIN_ID when the operation runs, and reads
 * no inputs or sets no outputs here.
 */
package com.draritra.process_flow.operation;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpException;

public class DynamicInputOperation extends Operation{
    private static final String PLUGIN_ID = "com.glide.hub.dynamic_inputs";
    /**
     * Passes the op data and the execution context to Operation unchanged.
     */
    protected DynamicInputOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    /**
     * Operation entry point
     */
    protected void run() throws OpException {
        // The request type sent is the name of the FEATURE constant.
        sendTracking(OutboundUsageAnalyticsConstants.RequestType.FEATURE.name(), PLUGIN_ID);
    }
}
