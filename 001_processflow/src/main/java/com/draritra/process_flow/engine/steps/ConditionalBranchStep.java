/*
 * Defines an if/else step whose conditions input holds a ConditionMap from condition values to
 * message names.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.ConditionalBranchOperation;
import com.draritra.process_flow.engine.serialization.ConditionMap;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.IOutVal;

/**
 * Simple "if/else" operation that causes a message to be sent down a branch
 */
public class ConditionalBranchStep extends ActionStep implements IConditionalBranchSig { 
	
	public ConditionalBranchStep(String name) {
		super(name, new Signature(ConditionalBranchOperation.class));

		// The map must be set here so that conditionsMap() in addConditionalBranch finds a
		// ConditionMap instead of failing its cast.
		conditions()
		.value(new ConditionMap());
	}
	
	public void addConditionalBranch(IOutVal condition, String message) {
		conditionsMap().put(condition, message);
	}
	
	@Override
	protected String opClass() {
		return ConditionalBranchOperation.class.getCanonicalName();
	}
}
