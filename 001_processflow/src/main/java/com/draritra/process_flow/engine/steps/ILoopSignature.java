/*
 * Extends the call-block inputs with the loop inputs limit, condition and parent, plus "count" as
 * both an input and an output.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

public interface ILoopSignature extends ICallBlockSignature {

	public static final String LIMIT = "limit";
	public static final String COUNT = "count";
	public static final String PARENT = "parent";
	public static final String CONDITION = "condition";

	@ValInfo(name = COUNT)
	default OutVal countOut() {
		return output(COUNT);
	}

	@ValInfo(name = COUNT)
	default InVal countIn() {
		return input(COUNT);
	}

	@ValInfo(name = CONDITION)
	default InVal condition() {
		return input(CONDITION);
	}

	@ValInfo(name = LIMIT)
	default InVal limit() { 
		return input(LIMIT);
	}
	
	/**
	 * Here the parent route is read from the input named "parent", whereas IConditionalBranchSig
	 * reads it from "route".
	 */
	@ValInfo(name = PARENT)
	default InVal parentRoute() {
		return input(PARENT);
	}

}
