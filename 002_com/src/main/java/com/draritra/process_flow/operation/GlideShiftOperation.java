/*
 * Does no work of its own except a debug log. Its effect comes from getEnvironment, which always
 * reports the GLIDE environment, so the engine places this step on the instance.
 */
package com.draritra.process_flow.operation;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Environment;

public class GlideShiftOperation extends Operation {
    protected GlideShiftOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    /**
     * Operation entry point
     */
    protected void run() throws OpException {
        // Only a debug log is written, and no outputs or state are changed.
        logger().debug("Operation forcing shift to instance");
    }

    /**
     * Forces this operation to run on the instance
     */
    public PAEnvironment getEnvironment() {
        // A new PAEnvironment is built on every call, and the result never depends on the op data.
        return new PAEnvironment(Environment.GLIDE);
    }
}
