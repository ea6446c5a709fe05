/*
 * Plan saver that discards the processed plan without storing it.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.steps.ISavePlan;

public class NoOpSavePlan implements ISavePlan {

    @Override
    public void savePlan(ProcessPlan processedPlan) {}
}
