/*
 * Contract for running one SFTP command from a string parameter map plus source and target
 * connection details, returning the command's output.
 */
package com.draritra.process_flow.operation.sftp;

import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.sftp.model.SftpConnectionDetails;
import com.draritra.process_flow.operation.sftp.model.SftpOpOutput;

import java.util.Map;

public interface ISftpExecutionWrapper {

	public SftpOpOutput execute(Map<String, String> params, SftpConnectionDetails src, SftpConnectionDetails target)
			throws SftpCommandException, OpException;

}
