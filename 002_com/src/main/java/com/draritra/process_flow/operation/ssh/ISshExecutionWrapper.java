package com.draritra.process_flow.operation.ssh;

import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.process_flow.exception.OpException;

import java.util.Map;

/**
 * General interface used to abstract SSH operation execution
 */
public interface ISshExecutionWrapper {
    /**
     * Runs one SSH operation from its string parameters and returns its output.
     */
    SshOpOutput execute(Map<String, String> params) throws InvalidOperationException, OpException;
}
