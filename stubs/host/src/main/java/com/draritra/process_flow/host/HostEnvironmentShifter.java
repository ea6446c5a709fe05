// Stand-in for the host's hand-over of a plan between the instance (GLIDE) and the MID agent: both
// are LocalHosts in this process.
package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.environment.IPAEnvironmentShifter;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.EnvironmentStatus;
import com.google.inject.Inject;

/**
 * Hands the plan to the host of the next environment; no next environment means a MID run ended
 * the plan, which goes back to GLIDE. A plan back on GLIDE is no longer marked as sent to MID.
 */
public class HostEnvironmentShifter implements IPAEnvironmentShifter {

    private final HostModule fModule;

    @Inject
    HostEnvironmentShifter(HostModule module) {
        fModule = module;
    }

    @Override
    public void shiftEnvironment(PAEnvironment opEnvironment, ProcessPlan inputPlan) {
        Environment next = opEnvironment == null ? Environment.GLIDE : opEnvironment.getEnv();
        if (next == Environment.GLIDE) {
            inputPlan.setEnvironmentStatus(EnvironmentStatus.NONE);
        }
        if (opEnvironment == null) {
            fModule.host(next).keep(inputPlan);
        } else {
            fModule.host(next).resume(inputPlan, fModule.host(next == Environment.MID ? Environment.GLIDE : Environment.MID));
        }
    }
}
