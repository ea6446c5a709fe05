// Stand-in for the host's child-plan executor: continues a partly-run page plan on the LocalHost of
// the environment its blocked operation needs (the in-process MID host) and hands it back.
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.environment.IPAEnvironmentChecker;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.plan.executor.ChildPlanExecutorRequest;
import com.draritra.process_flow.engine.plan.executor.IChildPlanExecutor;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.host.HostModule;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.Message;
import com.google.inject.Inject;

/**
 * Asks the environment checker where the first blocked operation must run (the page was run on
 * GLIDE, where data streams run), then runs the plan there with an engine of that side's
 * LocalHost, and on in each environment the engine names next, until the plan is terminal, waits,
 * or the request's timeout has passed (checked between runs). The plan is not kept by either
 * host: it is returned to the caller.
 */
public class HostChildPlanExecutor implements IChildPlanExecutor {

    private final HostModule fModule;
    private final IPAEnvironmentChecker fChecker;

    @Inject
    HostChildPlanExecutor(HostModule module, IPAEnvironmentChecker checker) {
        fModule = module;
        fChecker = checker;
    }

    @Override
    public ProcessPlan execute(ChildPlanExecutorRequest request) {
        ProcessPlan plan = request.getProcessPlan();
        EngineConfig config = new EngineConfig(request.isRemoveCompletedOps(), RunAs.system.name(),
            RunFlowIn.background, request.getReporting());
        long deadline = System.currentTimeMillis() + request.getPlanTimeout().getTimeoutInMs();
        PAEnvironment next = blockedOpEnvironment(plan, config);
        while (next != null && !plan.isTerminal() && System.currentTimeMillis() < deadline) {
            ProcessEngine engine = fModule.host(next.getEnv()).getEngine(plan, config);
            plan = engine.run(Message.addressTo(plan.name(), LocalHost.RESUME), request.getPlanInputs());
            next = engine.nextEnvironment();
        }
        return plan;
    }

    /**
     * @throws IllegalStateException when the checker fails on an operation
     */
    private PAEnvironment blockedOpEnvironment(ProcessPlan plan, EngineConfig config) {
        ProcessEngine glide = fModule.host(Environment.GLIDE).getEngine(plan, config);
        try {
            for (OpDatum op : plan.operations()) {
                if (!op.isMessage() && op.isReady()) {
                    PAEnvironment wanted = fChecker.verifyNoEnvironmentConflict(Operation.create(op, glide),
                        glide.currentEnvironment());
                    if (wanted != null) {
                        return wanted;
                    }
                }
            }
        } catch (OpException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return null;
    }
}
