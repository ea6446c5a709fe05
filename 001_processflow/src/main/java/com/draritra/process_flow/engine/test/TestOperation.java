/*
 * Basic test operation on the ISimple signature. run prints its input and then writes both
 * outputs, and the operation reports Environment.ANY.
 */
package com.draritra.process_flow.engine.test;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.model.Environment;

public class TestOperation extends Operation implements ISimple {

	protected TestOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	public void run() {
		System.out.println(name() + ": input = " + inString().value());
		// For an operation whose id is "op1", this writes "op1's output".
		outString().value(id() + "\'s output");
		// Stores the local scope from the execution context's scoper, so a test can see which
		// scope the operation ran in.
		scope_test().value(executionContext().scoper().localScope());
	}

	@Override
	public PAEnvironment getEnvironment() {
		return new PAEnvironment(Environment.ANY);
	}

}
