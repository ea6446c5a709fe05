/*
 * Same run and environment as TestOperation, with IGlideOnly added to its types. The class is
 * final, so it cannot be subclassed.
 */
package com.draritra.process_flow.engine.test;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.environment.IGlideOnly;

public final class TestGlideOperation extends TestOperation implements IGlideOnly {
	
	protected TestGlideOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}
}
