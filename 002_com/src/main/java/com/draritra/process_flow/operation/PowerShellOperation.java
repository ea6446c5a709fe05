/*
 * Integration operation that runs a PowerShell command through a wrapper obtained from the
 * execution context. The wrapper receives the operation data, the resolved integration info and
 * the context. Only the first result row is copied to the output, error_message and
 * windows_error_code outputs. The connection uses the connection_alias and credential_alias inputs
 * plus ssl and port. Payload sizes count only whitelisted fields.
 */
package com.draritra.process_flow.operation;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.powershell.IPowershellExecutionWrapper;
import com.draritra.process_flow.operation.powershell.PowerShellOpOutput;

import java.util.List;
import java.util.Map;

public class PowerShellOperation extends IntegrationOperation {

    /**
     * Only these input values count toward the input payload size.
     */
    private static final List<String> INPUT_PAYLOAD_WHITELIST = Lists.newArrayList("input_variables", "command");

    /**
     * windows_error_code is not in this list, so it never counts toward the output payload size.
     */
    private static final List<String> OUTPUT_PAYLOAD_WHITELIST = Lists.newArrayList("output", "error_message");

    public PowerShellOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    public void invoke() throws OpException {
        IPowershellExecutionWrapper executionWrapper = executionContext().getInstance(IPowershellExecutionWrapper.class);
        PowerShellOpOutput output;
        try {
            // InvalidOperationException from the wrapper is rewrapped as OpException with the same
            // message.
            output = executionWrapper.execute(opData(), getIntegrationInfo(), executionContext());
        } catch (InvalidOperationException e) {
            throw new OpException(e.getMessage(), e);
        }

        // Outputs are set before the execution-error check, so they stay populated when the
        // OpException below is thrown.
        Map<String, String> outputItem = output.getResults().get(0);
        output("output").value(outputItem.get("output"));
        output("error_message").value(outputItem.get("error_message"));
        output("windows_error_code").value(outputItem.get("windows_error_code"));

        if (output.isExecutionError()) {
            throw new OpException(output.getExecutionError());
        }
    }

    @Override
    public String getConnectionAliasInputName() {
        return "connection_alias";
    }

    @Override
    public String getCredentialAliasInputName() {
        return "credential_alias";
    }

    @Override
    protected List<String> getAdditionalConnectionInputs() {
        // Passed to buildConnectionInfo alongside the base connection inputs.
        return ImmutableList.of("ssl", "port");
    }

    @Override
    protected OutboundUsageAnalyticsConstants.RequestType getRequestType() {
        return OutboundUsageAnalyticsConstants.RequestType.POWERSHELL;
    }

    @Override
    protected long calculateInputPayloadSize() {
        return getValuesSize(inputs(), INPUT_PAYLOAD_WHITELIST);
    }

    @Override
    protected long calculateOutputPayloadSize() {
        return getValuesSize(outputs(), OUTPUT_PAYLOAD_WHITELIST);
    }
}
