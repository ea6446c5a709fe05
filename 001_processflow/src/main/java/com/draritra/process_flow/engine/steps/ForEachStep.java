/*
 * Builds a step that runs ForEachOperation over a called block. Its outputs mirror the called
 * block's outputs and add the counters "iterationCount" and "skippedCount". generateOp compiles
 * the block into the "block" input.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.ForEachOperation;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.PlanCompiler;
import com.draritra.process_flow.model.Signature;

public class ForEachStep extends ActionStep {
	private Block<? extends IComponent> fCalledBlock;

	public ForEachStep(String name, Block<? extends IComponent> calledBlock) {
		super(name, makeSignature(calledBlock));
		fCalledBlock = calledBlock;
	}
	
	@Override
	protected String opClass() {
		return ForEachOperation.class.getCanonicalName();
	}
	
	private static Signature makeSignature(Block<? extends IComponent> calledBlock) {
		Signature sig = new Signature(ForEachOperation.class);
		// Outputs that already carry a value are copied with that value; the others are added by
		// name only.
		calledBlock.outputs().forEach( (k,v) -> { 	if ( v.hasValue() ) 
														sig.addOutput(k, v);
													else
														sig.addOutput(k);
												});
		sig.addOutput("iterationCount");
		sig.addOutput("skippedCount");
		return sig;
	}
	
	public Block<? extends IComponent> calledBlock() { return fCalledBlock; }
	
	@Override
	protected OpDatum generateOp(String route) {
		OpDatum callBlock = super.generateOp(route);
		PlanCompiler blockCompiler = new PlanCompiler(fCalledBlock);
		// The block is compiled only when the op is generated, under the same "block" name that
		// ICallBlockSignature.BLOCK holds.
		callBlock.input("block").value(blockCompiler.compile());
		
		return callBlock;
	}
}
