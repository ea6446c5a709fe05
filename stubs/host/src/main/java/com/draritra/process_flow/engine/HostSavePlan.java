// Stand-in for the host's plan saver: a plan saved mid-run becomes the kept plan of the LocalHost
// running it.
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.steps.ISavePlan;

/**
 * Keeps the plan as persistPlan does. Only the plan of the run is kept: a called block's own plan
 * (it has no id of its own) does not replace it.
 */
public class HostSavePlan implements ISavePlan {

    @Override
    public void savePlan(ProcessPlan processedPlan) {
        if (processedPlan.id() != null && processedPlan.id().equals(ProcessAutomation.getCurrentPlanId())) {
            LocalHost.RUNNING.get().persistPlan(processedPlan);
        }
    }
}
