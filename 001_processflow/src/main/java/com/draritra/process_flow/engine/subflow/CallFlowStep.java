/*
 * A step that calls a given process plan. Its inputs are the call-block signature's inputs plus a
 * run-as input, and its outputs are copied from that plan's outputs.
 */
package com.draritra.process_flow.engine.subflow;

import com.draritra.process_flow.engine.CallFlowOperation;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.steps.ICallBlockSignature;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;

public class CallFlowStep extends ActionStep implements ICallBlockSignature {
	public static final String RUN_AS = "runAs";

	public CallFlowStep(String name, ProcessPlan plan) {
		super(name, makeSig(plan));
	}
	
	/**
	 * The inputs come from the interface model and the outputs come from the plan, so the step
	 * exposes whatever the called plan produces.
	 */
	private static Signature makeSig(ProcessPlan plan) {
		Signature inputModel = new Signature(ICallBlockSignature.class);
		inputModel.addInput(RUN_AS);
		return new Signature(inputModel.inputs(), plan.outputs());
	}
	
	@Override
	protected String opClass() {
		return CallFlowOperation.class.getCanonicalName();
	}

}
