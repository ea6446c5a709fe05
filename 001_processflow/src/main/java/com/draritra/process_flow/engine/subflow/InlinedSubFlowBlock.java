/*
 * Builds a block that runs another plan inline. assemble unwraps the plan given on the flow input,
 * republishes that plan's outputs as the block's own, and wires one call step between start and
 * end. That step is fed from the block's flow, parameters and runAs inputs.
 */
package com.draritra.process_flow.engine.subflow;

import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.OriginIdAndType;
import com.draritra.process_flow.model.OriginType;
import com.draritra.process_flow.model.Signature;

public class InlinedSubFlowBlock extends Block<ActionStep> implements ISubFlowSignature {

	public InlinedSubFlowBlock(String name, OriginIdAndType originIdAndType) {
		super(name, new Signature(ISubFlowSignature.class), originIdAndType);
	}
	
	public InlinedSubFlowBlock(BlockContext blockContext) {
		super(blockContext.withSignature(new Signature(ISubFlowSignature.class)));
	}

	@Override
	public void assemble() {
		// The flow input must already hold a ProcessPlan value when assemble runs; any other value
		// fails this cast.
		ProcessPlan plan = (ProcessPlan)input(INPUT_FLOW).value();
		plan.getFlowDetail().setTopBlockType(OriginType.SUBFLOW);
		// Each plan output becomes a block output of the same name, with the plan's value as its
		// result. This matches the outputs CallFlowStep derives from the same plan.
		plan.outputs().forEach((name, val) -> {
			addOutput(name);
			result(name).value(val);
		});

		CallFlowStep callSub = new CallFlowStep("callSub", plan);
		starts().andThen(callSub).ends();
		// Inputs are looked up by name, so "block" and "parameters" must exist in the signature
		// that CallFlowStep builds.
		callSub.input("block").value(fromInput(INPUT_FLOW));
		callSub.input("parameters").value(fromInput(INPUT_PARAMETERS));
		callSub.input(CallFlowStep.RUN_AS).value(fromInput(INPUT_RUN_AS));
	}
}
