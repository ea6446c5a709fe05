/*
 * Minimal operation tied to the MID environment. Running it only prints its name, and it reports a
 * PAEnvironment built from Environment.MID.
 */
package com.draritra.process_flow.engine.test;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.IMIDSignature;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.model.Environment;

public class MockMIDOperation extends Operation implements IMIDSignature {

	protected MockMIDOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	public void run() {
		System.out.println(name());
	}

	@Override
	public PAEnvironment getEnvironment() {
		return new PAEnvironment(Environment.MID);
	}

}
