/*
 * Declares the three inputs of an inlined sub-flow (the plan, its parameters and a run-as value)
 * plus a context output name. Each accessor returns the input named in its @ValInfo.
 */
package com.draritra.process_flow.engine.subflow;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

public interface ISubFlowSignature extends IComponentSignature {	
	public static final String INPUT_FLOW = "flow";
	public static final String INPUT_PARAMETERS = "parameters";
	/**
	 * Holds the same string as CallFlowStep.RUN_AS, so both name the run-as input "runAs".
	 */
	public static final String INPUT_RUN_AS = "runAs";
	
	public static final String OUTPUT_CONTEXT = "context";

	@ValInfo(name=INPUT_FLOW)
	default public InVal flow() {
		return input(INPUT_FLOW);
	}

	@ValInfo(name=INPUT_PARAMETERS)
	default public InVal parameters() {
		return input(INPUT_PARAMETERS);
	}

	@ValInfo(name=INPUT_RUN_AS)
	default public InVal runAs() {
		return input(INPUT_RUN_AS);
	}	
}
