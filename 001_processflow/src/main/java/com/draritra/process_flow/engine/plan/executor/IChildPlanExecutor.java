package com.draritra.process_flow.engine.plan.executor;

import com.draritra.process_flow.engine.ProcessPlan;

/**
 * Interface for executing a plan as a step within a "parent" plan.
 */
public interface IChildPlanExecutor {

	/**
	 * PAModule binds this to NoOpChildPlanExecutor unless planRunner() is overridden.
	 */
	ProcessPlan execute(ChildPlanExecutorRequest executorRequest);
	
}
