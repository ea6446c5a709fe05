/*
 * Operation step that takes a message name and a parameter map from its inputs and passes both to
 * the process engine for processing. The execution context must be a ProcessEngine, because run()
 * casts it to one.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.steps.IProcessMessageSignature;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.ValMap;

public class ProcessMessageOperation extends Operation implements IProcessMessageSignature {
    protected ProcessMessageOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    public void run() throws OpException {
        final String message = (String) message().value();
        ((ProcessEngine) executionContext()).processMessage(message, (ValMap) parameters().value());
    }
}
