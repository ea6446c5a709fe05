/*
 * Runs an SCP transfer through the IScpExecutionWrapper obtained from the execution context,
 * passing the op data and resolved integration info. The result fills the output and error_message
 * outputs. The reported file size is kept for the input payload metric, while the output metric
 * sums those two outputs.
 */
package com.draritra.process_flow.operation;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.google.common.collect.Lists;
import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.scp.IScpExecutionWrapper;
import com.draritra.process_flow.operation.scp.ScpOpOutput;

import java.util.Collections;
import java.util.List;

public class ScpOperation extends IntegrationOperation{

    private static final String CONNECTION_ALIAS = "connection_alias";
    private static final String CREDENTIAL_ALIAS = "credential_alias";
    private static final String ERROR_MESSAGE = "error_message";
    private static final String OUTPUT = "output";
    private static final List<String> OUTPUT_PAYLOAD_WHITELIST = Lists.newArrayList(
            OUTPUT, ERROR_MESSAGE);
    private static final String EMPTY_STRING = "";
    /**
     * Stays 0 unless execute() returns; read by calculateInputPayloadSize(), so the input size is
     * the transferred file size rather than the op's inputs.
     */
    private long fileSize = 0L;

    public ScpOperation(final OpDatum opData, final IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    public void invoke() throws OpException {
        IScpExecutionWrapper executionWrapper = this.executionContext().getInstance(IScpExecutionWrapper.class);
        ScpOpOutput output = null;
        try {
            output = executionWrapper.execute(opData(), getIntegrationInfo(), executionContext());
            this.fileSize = output.getFileSize();
        } catch (InvalidOperationException e) {
            throw new OpException(e.getMessage(), e);
        }

        setOutput(output);
    }

    private void setOutput(final ScpOpOutput output) {
        if (output != null) {
            // Exactly one of the two outputs carries content and the other is set to an empty
            // string, so both hold a value after a result.
            if (output.hasExecutionError()) {
                output(ERROR_MESSAGE).value(output.getExecutionError());
                output(OUTPUT).value(EMPTY_STRING);
            } else {
                output(OUTPUT).value(output.getOutput());
                output(ERROR_MESSAGE).value(EMPTY_STRING);
            }
        }
    }

    @Override
    public String getConnectionAliasInputName() {
        return CONNECTION_ALIAS;
    }

    @Override
    public String getCredentialAliasInputName() {
        return CREDENTIAL_ALIAS;
    }
    
    @Override
    protected OutboundUsageAnalyticsConstants.RequestType getRequestType() {
        return OutboundUsageAnalyticsConstants.RequestType.SSH;
    }

    @Override
    protected long calculateInputPayloadSize() {
        return this.fileSize;
    }

    @Override
    protected long calculateOutputPayloadSize() {
        return this.getValuesSize(outputs(), OUTPUT_PAYLOAD_WHITELIST);
    }

    @Override
    protected List<String> getAdditionalConnectionInputs() {
        // No connection inputs are added beyond those named by the two alias methods above.
        return Collections.emptyList();
    }

}
