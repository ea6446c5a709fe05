// Stand-in for the host's designer: one generic step that puts any operation class into a flow.
package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.OutVal;

/**
 * A step whose signature is the operation's own ({@code @ValInfo} members), plus the inputs the
 * operation reads by name without declaring them.
 */
public class OpStep extends ActionStep {

    private final String fOpClass;

    public OpStep(String name, Class<? extends Operation> opClass, String... inputNames) {
        super(name, new Signature(opClass));
        fOpClass = opClass.getName();
        for (String inputName : inputNames) {
            getSignature().addInput(inputName);
        }
    }

    /**
     * Declares an output the operation fills by name (e.g. a script's outputs).
     */
    public OutVal addOutput(String name) {
        return getSignature().addOutput(name);
    }

    @Override
    protected String opClass() {
        return fOpClass;
    }
}
