/*
 * Default child plan executor that throws RuntimeException on every call, whatever the request.
 */
package com.draritra.process_flow.engine.plan.executor;

import com.draritra.process_flow.engine.ProcessPlan;

public class NoOpChildPlanExecutor implements IChildPlanExecutor{

	@Override
	public ProcessPlan execute(ChildPlanExecutorRequest executorRequest) {
		throw new RuntimeException("IProcessPlanRunner not supported on this environment");
	}

}
