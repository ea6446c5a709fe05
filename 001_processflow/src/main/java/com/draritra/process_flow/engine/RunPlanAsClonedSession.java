package com.draritra.process_flow.engine;

/**
 * A functional interface for running a plan as a cloned session.
 */
@FunctionalInterface
public interface RunPlanAsClonedSession {
		/**
		 * Declares no checked exceptions, so implementations must handle their own.
		 */
		void run();
}
