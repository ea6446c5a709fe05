/*
 * Declares a step that runs SavePlanOperation, with its signature taken from that operation class
 * and no inputs set at construction.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.SavePlanOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;

public class SavePlanStep extends ActionStep {
	public SavePlanStep(String name) {
		super(name, new Signature(SavePlanOperation.class));
	}

	@Override
	protected String opClass() {
		return SavePlanOperation.class.getCanonicalName();
	}
}
