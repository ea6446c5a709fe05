/*
 * Builds a step that calls another block. Its signature takes its inputs from ICallBlockSignature
 * and its outputs from the called block. When the op is generated, the called block is compiled
 * into the "block" input. A start message is then addressed to the block's route, and the stored
 * parameters are wrapped as a ValMap.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.CallBlockOperation;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.model.PlanCompiler;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.ValMap;

import java.util.Map;

public class CallBlockStep extends ActionStep {
	private Block<? extends IComponent> fCalledBlock;
	private Map<String,?> fParameters;

	public CallBlockStep(String name, Block<? extends IComponent> calledBlock, Map<String,?> parameters) {
		super(name, makeSig(calledBlock));
		fCalledBlock = calledBlock;
		fParameters = parameters;
	}
	
	/**
	 * The input names come from the interface and the output names from the called block, so
	 * callers see the block's results as this step's outputs.
	 */
	private static Signature makeSig(Block<? extends IComponent> calledBlock) {
		Signature inputModel = new Signature(ICallBlockSignature.class);
		return new Signature(inputModel.inputs(), calledBlock.outputs());
	}

	@Override
	protected String opClass() {
		return CallBlockOperation.class.getCanonicalName();
	}
	public Block<? extends IComponent> calledBlock() { return fCalledBlock; }
	@Override
	protected OpDatum generateOp(String route) {
		OpDatum callBlock = super.generateOp(route);
		PlanCompiler blockCompiler = new PlanCompiler(fCalledBlock);
		callBlock.input("block").value(blockCompiler.compile());
		
		// The route value is cast to String, so the called block's route must hold a String; the
		// message is sent to that route plus "/start".
		callBlock.input(ICallBlockSignature.MESSAGE).value(Message.addressTo((String) fCalledBlock.route().value(), "/start"));
		callBlock.input(ICallBlockSignature.PARAMETERS).value(ValMap.of(fParameters));
		
		return callBlock;
	}
}
