/*
 * Picks the first condition that evaluates to true and routes the flow to that condition's branch
 * under the parent route. When no condition is true, it falls back to the parent's /end address.
 * The result value is set only when a branch matched. In the MID environment it asks to run in
 * GLIDE instead if any condition is an expression that needs it.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.steps.IConditionalBranchSig;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.transform.ConditionalExpression;

public class ConditionalBranchOperation extends Operation implements IConditionalBranchSig {

	protected ConditionalBranchOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	protected void run() throws OpException {

		String message = Message.addressTo((String)parentRoute().value(), "/end");
		IOutVal trueCondition = null;
		// Conditions are checked in conditionsMap key order, so when several are true the first
		// one reached wins. A condition with no value is skipped. An evaluation failure becomes an
		// OpException naming that branch.
		for (IOutVal condition : conditionsMap().keySet()) {
			try {
				if (condition.hasValue() && (boolean) condition.value()) {
					trueCondition = condition;
					break;
				}
			} catch (Exception e) {
				String msg = String.format("unable to evaluate condition for %s = %s",
				        conditionsMap().get(condition),
				        e.getMessage());
				throw new OpException(msg, e);
			}
		}

		if (trueCondition != null) {
			message = Message.addressTo((String)parentRoute().value(), conditionsMap().get(trueCondition));
			this.result().value(message);
		}

		((ProcessEngine)executionContext()).processMessage(message, null);
	}

	@Override
	public PAEnvironment getEnvironment() {
		if (executionContext().currentEnvironment().getEnv() == Environment.MID) {
			for (IOutVal condition : conditionsMap().keySet()) {
				if (condition instanceof ConditionalExpression) {
					ConditionalExpression exp = (ConditionalExpression) condition;
					if (exp.requiresGlide()) {
						return new PAEnvironment(Environment.GLIDE);
					}
				}
			}
		}
		return super.getEnvironment();
	}
}
