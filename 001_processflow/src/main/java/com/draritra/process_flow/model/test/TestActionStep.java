/*
 * Step under the ISimple signature that chooses its operation class from the environment given at
 * construction. GLIDE gives TestGlideOperation, MID gives TestMidOperation, and any other value,
 * including the default ANY, gives TestOperation. The two shorter constructors fill in ANY and the
 * ISimple signature.
 */
package com.draritra.process_flow.model.test;

import com.draritra.process_flow.engine.test.ISimple;
import com.draritra.process_flow.engine.test.TestGlideOperation;
import com.draritra.process_flow.engine.test.TestMidOperation;
import com.draritra.process_flow.engine.test.TestOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Signature;

/**
 * These definitions just call the test action op at the appropriate level (according to glide/MID env)
 */
public class TestActionStep extends ActionStep implements ISimple {

    private Environment fEnv;

    public TestActionStep(String name) {
        this(name, Environment.ANY);
    }

    public TestActionStep(String name, Environment runsOn) {
        this(name, runsOn, new Signature(ISimple.class));
    }

    public TestActionStep(String name, Environment runsOn, Signature signature) {
		super(name, signature);
		fEnv = runsOn;
	}

    @Override
	protected String opClass() {
		// fEnv must not be null, because switching on a null enum throws NullPointerException.
		switch (fEnv) {
			case GLIDE:
				return TestGlideOperation.class.getCanonicalName();
			case MID:
				return TestMidOperation.class.getCanonicalName();
			default:
				return TestOperation.class.getCanonicalName();
		}
    }

	/**
	 * Returns the step itself as the last component.
	 */
	public IComponent lastAction() {
		return this;
	}
}
