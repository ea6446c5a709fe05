/*
 * Same run and environment as TestOperation, with IMidOnly added to its types. Unlike
 * TestGlideOperation, this class is not final.
 */
package com.draritra.process_flow.engine.test;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.environment.IMidOnly;

public class TestMidOperation extends TestOperation implements IMidOnly {

	protected TestMidOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

}
