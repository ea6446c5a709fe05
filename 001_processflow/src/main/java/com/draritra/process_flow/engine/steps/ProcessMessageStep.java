/*
 * Declares a step whose inputs come from IProcessMessageSignature, so message() and parameters()
 * work on it directly.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.ProcessMessageOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;

public class ProcessMessageStep extends ActionStep implements IProcessMessageSignature {
	
	public ProcessMessageStep(String name) {
		super(name, new Signature(IProcessMessageSignature.class));
	}
	@Override
	protected String opClass() {
		return ProcessMessageOperation.class.getCanonicalName();
	}
}
