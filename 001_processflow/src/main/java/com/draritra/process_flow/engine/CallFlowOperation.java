/*
 * Calls the block inside a user session whose user id depends on the runAs input: user mode takes
 * the engine config's run-as user, otherwise the system name is used.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.val.ValMap;

public class CallFlowOperation extends CallBlockOperation {
	protected CallFlowOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	protected void callBlock(ValMap parameters, String message, ProcessEngine pe) {
		IPFSession session = pe.getInstance(IPFSession.class);

		String runAsUserId = RunAs.system.name();
		RunAs runSubAs;
		// runAs may hold either RunAs type; the deprecated one maps user to user and anything else
		// to system.
		if(input("runAs").value() instanceof ExecutionSettings.RunAs){
			runSubAs = input("runAs").value() == ExecutionSettings.RunAs.user ? RunAs.user : RunAs.system;
		} else {
			runSubAs = (RunAs)input("runAs").value();
		}
		if (runSubAs == RunAs.user) {
			runAsUserId = pe.engineConfig().runAsUser();
		}

		session.getUserID();
		session.runPlanAsUserSession(
				runAsUserId,
				() -> pe.callBlock(this.block(), this.id(), message, parameters, true)
				);
	}
}
