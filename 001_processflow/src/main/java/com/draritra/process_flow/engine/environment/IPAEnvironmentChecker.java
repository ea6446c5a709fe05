package com.draritra.process_flow.engine.environment;

import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpException;

/**
 * PAModule binds this to NoOpEnvironmentChecker unless a subclass overrides
 * environmentCheckerImpl().
 */
public interface IPAEnvironmentChecker {
	/**
	 * Verifies that an {@link Operation} has no environment conflict with the given
	 * environment (e.g. MID inputs bound to GLIDE variables, or attempting to run on
	 * multiple different MIDs).
	 */
	PAEnvironment verifyNoEnvironmentConflict(Operation op, PAEnvironment opEnvironment) throws OpException;
}
