/*
 * A script operation that reports outbound usage with the calling artifact worked out from the op
 * data and the process plan, rather than always marking it an action. setOutboundInfo finds the
 * artifact type first, then the caller scope from that type, and sends one usage record to the
 * metrics tracker when a process plan exists.
 */
package com.draritra.process_flow.operation.script;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.model.OriginType;
import com.draritra.process_flow.outbound_tracking.OutboundUsageAnalyticsSource;

import org.apache.commons.lang.StringUtils;

public class InlineScriptOperation extends ScriptOperation {

    public static final String ARTIFACT_TYPE_FLOW = "flow";
    public static final String ARTIFACT_TYPE_SUBFLOW = "subflow";
    public static final String ARTIFACT_TYPE_ACTION = "action";

    public InlineScriptOperation(final OpDatum opData, final IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    protected void setOutboundInfo(final String requestType) {
        OpDatum opDatum = opData();
        ProcessPlan processPlan = getProcessPlan();

        String artifactType = calculateArtifactType(processPlan, opDatum);
        // True whenever calculateArtifactType returned the action constant, including its fallback
        // for unknown top block types.
        boolean isScriptInAction = artifactType == ARTIFACT_TYPE_ACTION;
        String callingScopeID = calculateCallerScope(isScriptInAction, processPlan, opDatum);

        // Type and scope are computed before this check because both helpers accept a null plan;
        // without a plan nothing is recorded.
        if (processPlan != null) {
            OutboundUsageAnalyticsSource outboundUASource =
                    new OutboundUsageAnalyticsSource.Builder()
                    .integrationOpID(opDatum.id())
                    .withAppScope(callingScopeID)
                    .calledFromArtifact(isScriptInAction ? opDatum.parentActionID() : processPlan.parentID())
                    .withRequestType(requestType)
                    .calledFromScope(callingScopeID)                                          
                    .withCallingSource(processPlan.getCallingSource())
                    .withArtifactType(artifactType)
                    .build();
            executionContext().usageMetricsTracker().collect(outboundUASource);            
        }
    }

    /**
     * A non-empty parent action ID wins over the plan; otherwise the top block type decides, e.g.
     * SUBFLOW gives "subflow". Returns null without a plan or flow detail, and "action" for any
     * other block type.
     */
    private String calculateArtifactType(final ProcessPlan plan, final OpDatum opDatum) {
        if (StringUtils.isNotEmpty(opDatum.parentActionID())) {
            return ARTIFACT_TYPE_ACTION;
        }
        else if (plan == null || plan.getFlowDetail() == null) {
            return null;
        }

        OriginType topBlockType = plan.getFlowDetail().getTopBlockType();
        if (OriginType.FLOW.equals(topBlockType)) {
            return ARTIFACT_TYPE_FLOW;
        }
        else if (OriginType.SUBFLOW.equals(topBlockType)) {
            return ARTIFACT_TYPE_SUBFLOW;
        }

        return ARTIFACT_TYPE_ACTION;
    }

    /**
     * Action scripts take the op data's scope, others the plan's calling scope; an empty or
     * missing value becomes "global", so the result is never empty.
     */
    private String calculateCallerScope(final boolean isScriptInAction,
            final ProcessPlan processPlan, final OpDatum opDatum) {
        if (isScriptInAction) {
            return StringUtils.isEmpty(opDatum.scope()) ?
                    "global" : opDatum.scope();
        }
        return processPlan == null || StringUtils.isEmpty(processPlan.callingScope()) ?
                "global" : processPlan.callingScope();
    }
}
