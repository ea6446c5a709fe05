/*
 * Creates a step that runs SetStageOperation and records which stage comes next.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.SetStageOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.model.stages.Stage;

public class SetStageStep extends ActionStep {
	private Stage fNextStage;
	
	public SetStageStep(String name) {
		super(name, new Signature(SetStageOperation.class));
	}

	@Override
	protected String opClass() {
		return SetStageOperation.class.getCanonicalName();
	}
	
	public Stage nextStage() {
		return fNextStage;
	}
	/**
	 * The Stage object is kept locally and only its value() is written to the "next" input; a null
	 * stage throws NullPointerException.
	 */
	public void nextStage(Stage nextStage) {
		fNextStage = nextStage;
		input("next").value(nextStage.value());
	}
}
