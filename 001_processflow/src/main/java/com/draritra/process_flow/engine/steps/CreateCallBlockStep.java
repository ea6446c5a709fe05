/*
 * Builds a step that hands its operation a compiled copy of a block and a map of parameters. The
 * step's signature is taken from CreateCallBlockOperation.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.CreateCallBlockOperation;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.PlanCompiler;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.ValMap;

public class CreateCallBlockStep extends ActionStep {
	private Block<? extends IComponent> fCalledBlock;
	private ValMap fInputs;

	public CreateCallBlockStep(String name, Block<? extends IComponent> fDoBlock, ValMap inputs) {
		super(name, new Signature(CreateCallBlockOperation.class));
		fCalledBlock = fDoBlock;
		fInputs = inputs;
	}

	@Override
	protected String opClass() {
		return CreateCallBlockOperation.class.getCanonicalName();
	}

	/**
	 * The block is compiled on every generateOp call, so changes made to it before generation are
	 * included.
	 */
	@Override
	protected OpDatum generateOp(String route) {
		OpDatum callOp = super.generateOp(route);
		PlanCompiler blockCompiler = new PlanCompiler(fCalledBlock);
		callOp.input( ICallBlockSignature.BLOCK ).value(blockCompiler.compile());
		// A null inputs map is replaced by an empty ValMap, so the parameters input always has a
		// value.
		callOp.input( IProcessMessageSignature.PARAMETERS).value(fInputs == null ? new ValMap() : fInputs);
		return callOp;
	}
}
