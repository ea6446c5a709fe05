package com.draritra.process_flow.engine;

import com.draritra.process_flow.exception.OpException;

/**
 * Operation that requests the engine to save the plan.
 */
public class SavePlanOperation extends Operation {

    protected SavePlanOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    /**
     * Only requests a save. The context must be a ProcessEngine, or the cast throws.
     */
    @Override
    public void run() throws OpException {
        ((ProcessEngine)executionContext()).requestSave();
    }
}
