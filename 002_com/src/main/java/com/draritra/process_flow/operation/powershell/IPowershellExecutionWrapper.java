/*
 * Contract for running a PowerShell operation from its operation data, integration details and
 * execution context, returning the collected output.
 */
package com.draritra.process_flow.operation.powershell;

import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.integration.IntegrationInfo;

public interface IPowershellExecutionWrapper {

	public PowerShellOpOutput execute(OpDatum opData, IntegrationInfo integInfo, IExecutionContext executionContext)
			throws InvalidOperationException;
}
