/*
 * Step under the ISimplePass signature that always names TestOperationPass as its operation class.
 * The runsOn argument is dropped, so every instance behaves the same whatever environment is
 * passed.
 */
package com.draritra.process_flow.model.test;

import com.draritra.process_flow.engine.test.ISimplePass;
import com.draritra.process_flow.engine.test.TestOperationPass;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Signature;

/**
 * Step that calls the pass-through test op; the environment argument is not used.
 */
public class TestActionStepPass extends ActionStep implements ISimplePass {

	public TestActionStepPass(String name) {
		this(name, Environment.ANY);
	}

	public TestActionStepPass(String name, Environment runsOn) {
		super(name, new Signature(ISimplePass.class));
	}

	@Override
	protected String opClass() {
		return TestOperationPass.class.getCanonicalName();
	}

	public IComponent lastAction() {
		return this;
	}
}
