// Stand-in for the remote agent's SCP client: copies the file on this machine's file system
// instead of between hosts (the remote agent is not rebuilt).
package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.operation.scp.IScpExecutionWrapper;
import com.draritra.process_flow.operation.scp.ScpOpOutput;
import com.draritra.process_flow.operation.sftp.SftpActionConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Copies the step's "source_path" to its "target_path" (replacing it): the output is the target
 * path, the file size its length; an I/O error is the execution error.
 */
public class HostScpExecutionWrapper implements IScpExecutionWrapper {

    @Override
    public ScpOpOutput execute(OpDatum opDatum, IntegrationInfo integrationInfo, IExecutionContext executionContext) {
        ScpOpOutput output = new ScpOpOutput();
        try {
            Path target = Paths.get(opDatum.input(SftpActionConstants.TARGET_PATH).displayValue());
            Files.copy(Paths.get(opDatum.input(SftpActionConstants.SOURCE_PATH).displayValue()), target,
                StandardCopyOption.REPLACE_EXISTING);
            output.setOutput(target.toString());
            output.setFileSize(Files.size(target));
        } catch (IOException e) {
            output.setExecutionError(HostSftpExecutionWrapper.message(e));
        }
        return output;
    }
}
