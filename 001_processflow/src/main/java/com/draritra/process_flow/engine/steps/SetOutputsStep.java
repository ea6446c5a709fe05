/*
 * Creates a step named after its parent plus "$setOutputs" (parent "main" gives "main$setOutputs")
 * and stores the values to set as a ValMap in its "outputs" input.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.SetOutputsOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValMap;

import java.util.Map;

public class SetOutputsStep extends ActionStep {
	public SetOutputsStep(String parentName, Map<String, InVal> toSet) {
		super(parentName + "$setOutputs", new Signature(SetOutputsOperation.class));
		input("outputs").value(ValMap.of(toSet));
	}

	@Override
	protected String opClass() {
		return SetOutputsOperation.class.getCanonicalName();
	}
}
