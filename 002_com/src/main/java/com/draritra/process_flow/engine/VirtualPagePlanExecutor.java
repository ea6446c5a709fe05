package com.draritra.process_flow.engine;

import com.glide.util.BoundedIntProperty;
import com.glide.util.GlideProperty;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.plan.executor.ChildPlanExecutorRequest;
import com.draritra.process_flow.engine.plan.executor.ChildPlanTimeout;
import com.draritra.process_flow.engine.plan.executor.IChildPlanExecutor;

import java.util.concurrent.TimeUnit;

/**
 * Runs a paging plan in the current environment first and hands it to a child plan executor only
 * when it has to move to another environment.
 */
public class VirtualPagePlanExecutor {
    public static final String DATA_STREAM_VPP = "DATA_STREAM_VPP";

    private static final String DATASTREAM_FETCH_MID_TIMEOUT_IN_SECONDS = "datastream_alternative_env_fetch_page_timeout_seconds";
    /**
     * The alternate environment timeout is given in seconds, bounded from 0 to 7200 (two hours),
     * with a default of 600 (ten minutes).
     */
    private static final int MAX_TIMEOUT = 7200;
    private static final int MIN_TIMEOUT = 0;
    private static final int DEFAULT_TIMEOUT = 600;

    public static final String PROCESS_FLOW_REPORTING_LEVEL_PROPERTY = "com.draritra.process_flow.reporting.level";
    public static final GlideProperty
        PROCESS_FLOW_REPORTING_LEVEL =
        new GlideProperty(PROCESS_FLOW_REPORTING_LEVEL_PROPERTY, Reporting.ON.name());

    /**
     * Read through getInt() each time a child request is built, so property changes apply to the
     * next page.
     */
    private static final GlideProperty fTimeout = new BoundedIntProperty(DATASTREAM_FETCH_MID_TIMEOUT_IN_SECONDS, DEFAULT_TIMEOUT, MIN_TIMEOUT, MAX_TIMEOUT);

    /**
     * Executes the parsed plan synchronously in the current environment and, if needed,
     * in an alternate environment with a timeout.
     *
     * @param executorRequest the virtual page plan request.
     * @return the executed plan.
     */
    public ProcessPlan executeSync(VirtualPagePlanExecutorRequest executorRequest) {
        ProcessPlan plan = null;
        // Always runs in the current environment first; the result names the environment the plan
        // should continue in.
        PAEnvironment nextEnv = executeInCurrentEnvironment(executorRequest);

        plan = executorRequest.getVirtualPageProcessPlan();
        // A terminal plan returns without any handoff.
        if (plan != null && plan.isTerminal()) {
            return plan;
        }

        // Otherwise the plan is returned as left by the current environment, even when it is not
        // terminal.
        if (isAlternateEnvironmentNecessary(executorRequest, nextEnv)) {
            plan = executeInAlternateEnvironmentWithTimeout(executorRequest);
        }

        return plan;
    }

    /**
     * Executes the plan in the current environment.
     * @param executorRequest the virtual page plan request.
     * @return PAEnvironment the next environment to execute this plan in.
     */
    private PAEnvironment executeInCurrentEnvironment(VirtualPagePlanExecutorRequest executorRequest) {
        // Execution begins at the plan's start operation: plan "vpp.page$1" starts at
        // "vpp.page$1./start".
        return executorRequest.getProcessEngine().callBlockForStreaming(executorRequest.getVirtualPageProcessPlan(),
                                       executorRequest.getVirtualPageId(), executorRequest.getVirtualPageProcessPlan().name() + "./start",
                                       executorRequest.getPlanInputs(), false);
    }

    /**
     * Executes the plan in the alternative environment and waits for it to finish executing
     * with timeout.
     *
     * @param executorRequest the virtual page plan request.
     * @return the plan returned by the child plan executor.
     */
    private ProcessPlan executeInAlternateEnvironmentWithTimeout(VirtualPagePlanExecutorRequest executorRequest) {
        ChildPlanExecutorRequest planExecutorRequest = getProcessPlanExecutorRequest(executorRequest);

        IChildPlanExecutor executor = executorRequest.getProcessEngine().getInstance(IChildPlanExecutor.class);

        ProcessPlan plan = executor.execute(planExecutorRequest);

        return plan;
    }


    private ChildPlanExecutorRequest getProcessPlanExecutorRequest(VirtualPagePlanExecutorRequest executorRequest) {
        // Completed ops are kept, and the calling source is tagged as DATA_STREAM_VPP.
        return new ChildPlanExecutorRequest.Builder()
            .planInputs(executorRequest.getPlanInputs())
            .processPlan(executorRequest.getVirtualPageProcessPlan())
            .planTimeout(new ChildPlanTimeout(fTimeout.getInt(), TimeUnit.SECONDS))
            .parentContextId(executorRequest.getParentContextId())
            .removeCompletedOps(false)
            .reporting(Reporting.lookup(PROCESS_FLOW_REPORTING_LEVEL.getValue()))
            .callingSourceName(DATA_STREAM_VPP)
            .parentContextId(executorRequest.getParentContextId())
            .build();
    }


    private boolean isAlternateEnvironmentNecessary(VirtualPagePlanExecutorRequest executorRequest, PAEnvironment nextEnv) {
        // A handoff needs all three: the plan is not COMPLETE, a next environment is named, and it
        // differs from the current one.
        return !ProcessState.COMPLETE.equals(executorRequest.getVirtualPageProcessPlan().state())
            && nextEnv != null
            && !executorRequest.getProcessEngine().currentEnvironment().equals(nextEnv);
    }

}
