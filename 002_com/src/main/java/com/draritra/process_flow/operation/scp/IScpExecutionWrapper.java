/*
 * Contract for running an SCP operation from the op data, integration details and execution
 * context, returning a ScpOpOutput or throwing an invalid-operation or operation exception.
 */
package com.draritra.process_flow.operation.scp;

import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IntegrationInfo;

public interface IScpExecutionWrapper {

    ScpOpOutput execute(final OpDatum opDatum, final IntegrationInfo integrationInfo, final IExecutionContext executionContext) 
            throws InvalidOperationException, OpException;
}
