// Stand-in for the remote agent's SSH client: runs the command on this machine through /bin/sh
// instead of on the host it names (the remote agent is not rebuilt).
package com.draritra.process_flow.host;

import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.ssh.ISshExecutionWrapper;
import com.draritra.process_flow.operation.ssh.SshOpOutput;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Runs the map's "name" (the command, already joined with its directory); host, credential, sudo
 * and the long-running keys are accepted and not used (the run is synchronous).
 */
public class HostSshExecutionWrapper implements ISshExecutionWrapper {

    @Override
    public SshOpOutput execute(Map<String, String> params) throws OpException {
        HostShell shell;
        try {
            shell = new HostShell(params.get("name"), Collections.emptyMap());
        } catch (IOException | InterruptedException e) {
            throw new OpException(e.getMessage(), e);
        }
        SshOpOutput output = new SshOpOutput();
        output.setOutput(shell.fOut);
        output.setExecutionError(shell.error());
        return output;
    }
}
