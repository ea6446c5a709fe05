/*
 * Creates a loop step whose signature comes from ILoopSignature and which runs LoopOperation. Its
 * limit, parent route and condition inputs are filled in at construction.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.LoopOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.OutVal;

public class LoopStep extends ActionStep implements ILoopSignature {
	
	public LoopStep(String name, Integer limit, OutVal parentRoute, OutVal condition) {
		super(name, new Signature(ILoopSignature.class));
		// The limit is stored as given, including null.
		limit().value(limit);
		parentRoute().value(parentRoute);
		condition().value(condition);
	}

	@Override
	protected String opClass() {
		return LoopOperation.class.getCanonicalName();
	}

}
