/*
 * Step with the MID signature whose opClass names MockMIDOperation by its canonical class name,
 * which binds the step to that operation class.
 */
package com.draritra.process_flow.model.test;

import com.draritra.process_flow.engine.IMIDSignature;
import com.draritra.process_flow.engine.test.MockMIDOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;

public class MockMIDActionStep extends ActionStep implements IMIDSignature {

    public MockMIDActionStep(String name) {
        super(name, new Signature(IMIDSignature.class));
    }

    @Override
    protected String opClass() {
        return MockMIDOperation.class.getCanonicalName();
    }
}
