package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.steps.IProcessMessageSignature;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Directive;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;
import com.draritra.process_flow.val.ValMap;

/**
 * Runs the called block through the engine, then, once the block has COMPLETEd, copies each of the
 * block's outputs onto this op's output of the same name.
 */
public class CallBlockOperation extends DirectiveOperation implements IProcessMessageSignature {

    public static final String BLOCK = "block";
    public static final String EVENT_RECORD = "eventRecord";

    protected CallBlockOperation(OpDatum opData, IExecutionContext processEngine) {
	    super(opData, processEngine);
    }

    @ValInfo(name=BLOCK)
    public InVal block() {
        return input(BLOCK);
    }

	@Override
	public void run() throws OpException {
		ValMap parameters = (ValMap)this.parameters().value();
		String message = (String) this.message().value();

		// With no explicit message, the call is addressed to the block plan's "/start" route.
		if (message==null) {
			message = Directive.addressTo(((ProcessPlan) this.block().value()).name(), "/start");
		}
		//  At this point, the context data for the plan has been sent over
		//  we can clear the reference in case it happens to have one.
		if (this.input(BLOCK).hasReference()) {
			this.input(BLOCK).clearReference();
		}

		// Need to check that there's a "eventRecord" value
		// If so, AND if the parameters missing an "eventRecord",
		// then add the eventRecord to the parameters so a subflow (originType=FLOW)
		// can have access to the eventRecord.
		if (this.opData() != null
		        && this.opData().input(EVENT_RECORD) != null
		        && this.opData().input(EVENT_RECORD).value() != null
		        && parameters != null) {

		    // An eventRecord already in the parameters is kept; only a missing one is filled in
		    // from the op data.
		    if (parameters.get(EVENT_RECORD) == null) {
		        parameters.put(EVENT_RECORD, this.opData().input(EVENT_RECORD));
		    }
		}

		ProcessEngine pe = (ProcessEngine)executionContext();
		callBlock(parameters, message, pe);

		// Read after callBlock returns, so the state is the one the call left behind.
		ProcessPlan blockPlan = (ProcessPlan)this.block().value();
		// An errored block fails this op, and no outputs are copied.
		if (blockPlan.state() == ProcessState.ERROR) {
            throw new OpException("called block '" + id()
                            + "' failed. Check the context log for exception details.");
        }

		// The Logic Block has run at this point. Extract any output values.
        if (blockPlan.state() == ProcessState.COMPLETE) {
            // Reached only when the block state is COMPLETE; any other state leaves this op's
            // outputs untouched.
            this.outputs()
                    .forEach(
                            (name, value) -> {
                                OutVal blockOutput = blockPlan.output(name);
                                this.output(name).value(blockOutput.value());
                            });
        }

	}

	/**
	 * Subclasses override this to change how the call runs; here the last callBlock argument is
	 * false.
	 */
	protected void callBlock(ValMap parameters, String message, ProcessEngine pe) {
		pe.callBlock(this.block(), this.id(), message, parameters, false);
	}
}
