/*
 * Adds a "block" input to the message and parameters inputs, for steps that place a compiled block
 * there.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

public interface ICallBlockSignature extends IProcessMessageSignature {

	public static final String BLOCK = "block";
		
	@ValInfo(name = BLOCK)
	default InVal block() {
		return input(BLOCK);
	}
}
