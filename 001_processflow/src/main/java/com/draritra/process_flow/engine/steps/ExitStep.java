/*
 * Declares a step that runs ExitOperation, with its signature taken from that operation class and
 * no inputs set here.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.ExitOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;

public class ExitStep extends ActionStep {
	
	public ExitStep(String name) {
		super(name, new Signature(ExitOperation.class));
	}

	@Override
	protected String opClass() {
		return ExitOperation.class.getCanonicalName();
	}
}
