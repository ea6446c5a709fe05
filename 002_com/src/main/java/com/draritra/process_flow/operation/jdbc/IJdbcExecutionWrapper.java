/*
 * Contract for running a JDBC operation from a map of connection settings and an output value. It
 * returns a JdbcOpOutput or fails with an invalid-operation, communication or operation exception.
 */
package com.draritra.process_flow.operation.jdbc;

import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.OutVal;

import java.util.Map;

/**
 *  connect as a jdbc client to a remote database.
 *
 */
public interface IJdbcExecutionWrapper {
    public abstract JdbcOpOutput execute(Map<String, String> fConnection, OutVal output)
            throws InvalidOperationException, JdbcCommunicationException, OpException;

}
