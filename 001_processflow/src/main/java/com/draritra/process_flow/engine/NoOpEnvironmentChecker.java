/*
 * Environment conflict check that ignores the operation and the current environment and always
 * returns null instead of an environment.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.environment.IPAEnvironmentChecker;
import com.draritra.process_flow.engine.environment.PAEnvironment;

public class NoOpEnvironmentChecker implements IPAEnvironmentChecker {
    @Override
    public PAEnvironment verifyNoEnvironmentConflict(Operation operation, PAEnvironment currEnv) {
        return null;
    }
}
