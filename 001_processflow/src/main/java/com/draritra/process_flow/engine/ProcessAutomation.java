package com.draritra.process_flow.engine;

import com.google.inject.Injector;
import com.draritra.process_flow.engine.environment.IPAEnvironmentShifter;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.EnvironmentStatus;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.val.InVal;

import java.util.Map;

/**
 * Base for running one stored plan: subclasses restore and persist it and supply the engine; this
 * class tracks the plan id on the current thread.
 */
public abstract class ProcessAutomation {

    // set currentPlanId for each ProcessAutomation runs to make it accessible to all operations
    private static ThreadLocal<String> currentPlanId = new ThreadLocal<>();
    private IPFLogger fLogger;
    private IPFScopeProvider fScoper;

    private String fPreviousPlanId;

    private ProcessEngineMonitor fEngineMonitor;

    /**
     * Provides a constructor for subclasses without passing a scope provider
     * @param loggerImpl the logger
     */
    protected ProcessAutomation(IPFLogger loggerImpl) {
        // The scope provider and engine monitor may be null when these shorter constructors are
        // used.
        this(loggerImpl, null, null);
    }

    /**
     * Provides a constructor for subclasses passing a scope provider
     * @param loggerImpl the logger
     * @param scoperImpl the scope provider
     */
    protected ProcessAutomation(IPFLogger loggerImpl, final IPFScopeProvider scoperImpl) {
        this(loggerImpl, scoperImpl, null);
    }

    /**
     * Constructor to provide a tool to monitor the Process Engine
     * @param loggerImpl the logger
     * @param scoperImpl the scope provider
     * @param engineMonitor the engine monitor
     */
    protected ProcessAutomation(IPFLogger loggerImpl, final IPFScopeProvider scoperImpl, ProcessEngineMonitor engineMonitor) {
        fLogger = loggerImpl;
        fScoper = scoperImpl;
        fEngineMonitor = engineMonitor;
    }

    /**
     * @return currentPlanId of this run
     */
    protected static String getCurrentPlanId() {
        return currentPlanId.get();
    }

    /**
     * @param planId id of the current plan
     */
    protected static void setCurrentPlanId(String planId) {
        currentPlanId.set(planId);
    }

    /**
     * remove current plan id
     */
    protected static void removeCurrentPlanId() {
        currentPlanId.remove();
    }

    /**
     * Provides an injector to be used by this instance.
     *
     * @return the implementation of Injector
     */
    protected abstract Injector injector();

    /**
     * Runs the restored plan.
     * @param message  The raw message string to be interpreted or if resuming,
     *                 the empty string.
     * @param inVals  Inputs for the run.
     * @param engineConfig  The engine configuration.
     * @return The processed and updated copy plan.
     */
    protected ProcessPlan run( String message, final Map<String, InVal> inVals, final EngineConfig engineConfig ) {
        ProcessPlan plan = restorePlan();

        // A terminal plan is never run again. The message is only logged and the restored plan is
        // returned as is.
        if (plan.isTerminal())
        {
            fLogger.debug(String.format("'%s' received but won't be processed because this context is terminal", message));
        }
        else
        {

            // getEngine is called outside the try, so if it throws, nothing is persisted and the
            // plan id is left untouched.
            ProcessEngine engine = getEngine(plan, engineConfig);
            try {
                // A null or empty message means a resume, and is turned into the plan's "/start"
                // address.
                if (message == null || message.isEmpty())
                    message = Message.addressTo(plan.name(), "/start");

                // push current plan Id
                pushCurrentPlanId(plan.id());

                plan = engine.run(message, inVals);
            } finally {
                // Runs even if the engine throws; in that case plan is still the restored plan and
                // is persisted unchanged. Each of the three branches persists the plan and pops
                // the plan id.
                EnvironmentStatus envStatus = plan.getEnvironmentStatus();
                // check if the current plan is already handled by another Process Engine instance
                if (envStatus.equals(EnvironmentStatus.SENT_TO_MID) &&
                    engine.currentEnvironment().getEnv().equals(Environment.GLIDE))
                {
                    persistPlan(plan);
                    // pop the current plan id
                    popCurrentPlanId();
                    fLogger.warn(String.format("'%s' received but won't be processed because this context is already being processed", message));
                }
                else if (engine.needsToChangeEnvironment()) {
                    // update plan status to sent to mid-server with environment info
                    plan.setEnvironmentStatus(EnvironmentStatus.SENT_TO_MID);
                    persistPlan(plan);

                    // pop the current plan Id
                    popCurrentPlanId();

                    IPAEnvironmentShifter envShifter = injector().getInstance(IPAEnvironmentShifter.class);
                    envShifter.shiftEnvironment(engine.nextEnvironment(), plan);
                } else {
                    persistPlan(plan);

                    // pop the current plan Id
                    popCurrentPlanId();
                }
            }
        }

        return plan;
    }

    /**
     * pop out currentPlanId if exists
     */
    private void popCurrentPlanId() {
        // Restores the id saved by pushCurrentPlanId if it is non-empty. Otherwise the thread's
        // entry is removed instead of left in place.
        if (fPreviousPlanId != null && !fPreviousPlanId.isEmpty()) {
            currentPlanId.set(fPreviousPlanId);
        } else {
            currentPlanId.remove();
        }
        fPreviousPlanId = null;
    }

    /**
     * @param id Pushes current plan id
     */
    private void pushCurrentPlanId(String id) {
        // remember the plan id already in the ThreadLocal so it can be restored when popping
        fPreviousPlanId = currentPlanId.get();
        currentPlanId.set(id);
    }

    /**
     * Provides a way to retrieve any previously existing Process related to the context/instance.
     * @return The ProcessPlan being processed or will be processed.
     */
    protected abstract ProcessPlan restorePlan();

    /**
     * Persist plan
     * @param plan the plan to persist
     */
    protected abstract void persistPlan(final ProcessPlan plan);

    /**
     * Provides the engine that processes the plan.
     * @param plan  The ProcessPlan to be processed.
     * @param engineConfig  The engine configuration.
     * @return The processing engine.
     */
    protected abstract ProcessEngine getEngine(final ProcessPlan plan, final EngineConfig engineConfig);

    public IPFLogger logger() {
        return fLogger;
    }

    public IPFScopeProvider scoper() {
        return fScoper;
    }

    /**
     * Returns a user specified engine monitor to utilize
     * @return the engine monitor
     */
    protected ProcessEngineMonitor getEngineMonitor() {
        return fEngineMonitor;
    }
}
