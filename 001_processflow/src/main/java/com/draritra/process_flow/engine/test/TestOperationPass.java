/*
 * Pass-through test operation. run prints the Pass In value and hands that same value to Pass Out,
 * and the operation reports Environment.ANY.
 */
package com.draritra.process_flow.engine.test;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.model.Environment;

public class TestOperationPass extends Operation implements ISimplePass {

	protected TestOperationPass(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	
	@Override
	public void run() {
		// If the input value is null, this prints "passthrough=null".
		System.out.println("passthrough=" + passIn().value());
		passOut().value(passIn().value());
	}

	@Override
	public PAEnvironment getEnvironment() {
		return new PAEnvironment(Environment.ANY);
	}
}
