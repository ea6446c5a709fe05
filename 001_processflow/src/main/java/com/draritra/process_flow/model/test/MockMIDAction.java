/*
 * Builds an action fixed to the MID environment. Its body is a single mock step whose capability
 * input is set to "mock", started and ended as one chain.
 */
package com.draritra.process_flow.model.test;

import com.draritra.process_flow.engine.IMIDSignature;
import com.draritra.process_flow.model.Action;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.Signature;

public class MockMIDAction extends Action implements IMIDSignature {

    public MockMIDAction(String name) {
        super(name, new Signature(IMIDSignature.class), Environment.MID);
        MockMIDActionStep mockStep = new MockMIDActionStep("mockStep");
        mockStep.capability().value("mock");
        starts().andThen(mockStep).ends();
    }
}
