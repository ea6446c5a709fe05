/*
 * Creates a call block in the engine for the block plan, under the route of this operation's
 * parent. It passes the parameter map after overwriting each entry with this operation's input of
 * the same name, where one exists.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.steps.IProcessMessageSignature;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;
import com.draritra.process_flow.val.ValMap;

public class CreateCallBlockOperation extends MessageOperation
    implements IProcessMessageSignature {

    public static final String BLOCK = "block";

    protected CreateCallBlockOperation(
        OpDatum opData,
        IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @ValInfo(name = BLOCK)
    public InVal block() {
        return input(BLOCK);
    }

    @Override
    public void run() throws OpException {
		ProcessPlan blockPlan = (ProcessPlan)this.block().value();

		ProcessEngine pe = (ProcessEngine)executionContext();

		// The route is the id with its last dot-separated segment dropped, so "a.b.c" becomes
		// "a.b"; an id without a dot makes lastIndexOf return -1 and substring throw.
		String cbRoute = this.id().substring(0,this.id().lastIndexOf("."));

		ValMap inputs = (ValMap)this.parameters().value();
		inputs.forEach((name, val) -> {
		    if (this.input(name) != null) {
		        val.value(this.input(name).value());
            }
        });

		pe.createCallBlock(blockPlan, blockPlan.name(), cbRoute, inputs);
    }
}
