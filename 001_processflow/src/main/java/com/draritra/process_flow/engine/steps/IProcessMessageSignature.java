/*
 * Declares the "message" and "parameters" inputs that ICallBlockSignature, and through it
 * ILoopSignature, build on.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

public interface IProcessMessageSignature extends IComponentSignature {

	public static final String MESSAGE = "message";
	public static final String PARAMETERS = "parameters";

	@ValInfo(name = MESSAGE)
	default InVal message() {
		return input(MESSAGE);
	}

	@ValInfo(name = PARAMETERS)
	default InVal parameters() {
		return input(PARAMETERS);
	}
}
