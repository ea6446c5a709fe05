// Stand-in for the host's environment checker: places each operation on GLIDE or on the MID host.
package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.IPAEnvironmentChecker;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.model.Environment;

/**
 * An operation runs here when it accepts any environment or this one; otherwise it names the
 * environment to move to (a MID without a name is the local MID host).
 */
public class HostEnvironmentChecker implements IPAEnvironmentChecker {

    @Override
    public PAEnvironment verifyNoEnvironmentConflict(Operation op, PAEnvironment opEnvironment) {
        PAEnvironment wanted = op.getEnvironment();
        if (wanted == null || wanted.getEnv() == Environment.ANY || wanted.getEnv() == opEnvironment.getEnv()) {
            return null;
        }
        if (wanted.getEnv() == Environment.MID && (wanted.getMidNameList() == null || wanted.getMidNameList().isEmpty())) {
            return new PAEnvironment(Environment.MID, LocalHost.MID_NAME);
        }
        return wanted;
    }
}
