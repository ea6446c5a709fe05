/*
 * Stops the whole plan: run passes the reason input to the engine's forceExit with a null second
 * argument, rather than routing a message onward.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

/**
 * An Exit is an Engine level error.
 */
public class ExitOperation extends Operation {

	public static final String REASON = "reason";

	protected ExitOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@ValInfo(name=REASON)
	public InVal reason() {
        return input(REASON);
    }

	@Override
	public void run() throws OpException {
		ProcessEngine pe = (ProcessEngine)executionContext();
		pe.forceExit(((String) this.reason().value()), null);
	}
}
