/*
 * Step whose operation throws the OpException it receives as its "myException" input, for testing
 * error paths. opClass names the nested ErrorOp, and dependentOn is overridden so that it records
 * nothing about predecessors.
 */
package com.draritra.process_flow.model.test;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.test.ISimple;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Signature;

/**
 * For testing error cases
 */
public class TestActionStepError extends ActionStep implements ISimple {

    public TestActionStepError(String name) {
        super(name, new Signature(ISimple.class));
    }

    public TestActionStepError(String name, Signature signature) {
        super(name, signature);
    }

    @Override
    protected String opClass() {
        // getName gives the binary name with '$' before the nested class name
        // (…TestActionStepError$ErrorOp), the form Class.forName accepts; getCanonicalName would
        // use a dot there instead.
        return ErrorOp.class.getName();
    }

    /**
     * Ignores the predecessor instead of recording it.
     */
    @Override
    public void dependentOn(IComponent predecessor) {
        // No-op
    }

    public IComponent lastAction() {
        return this;
    }

    /**
     * Op that throws the exception given as its "myException" input.
     */
    static class ErrorOp extends Operation {

        protected ErrorOp(OpDatum opData, IExecutionContext engine) {
            super(opData, engine);
        }

        /**
         * An input value that is not an OpException makes the cast throw ClassCastException, and a
         * null value makes the throw raise NullPointerException.
         */
        @Override
        public void run() throws OpException {
            // Throw the exception supplied as input
            throw (OpException) input("myException").value();
        }

        @Override
        public PAEnvironment getEnvironment() {
            // Reports ANY, so the op is not tied to GLIDE or MID.
            return new PAEnvironment(Environment.ANY);
        }
    }
}
