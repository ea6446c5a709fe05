/*
 * Operation that reads a map from its "outputs" input and sets each entry as a flow output on the
 * process engine. It casts the input value to ValMap and the execution context to ProcessEngine,
 * so either of another type throws ClassCastException.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;
import com.draritra.process_flow.val.ValMap;

public class SetOutputsOperation extends Operation {

		public static final String OUTPUTS = "outputs";

		protected SetOutputsOperation(OpDatum opData, IExecutionContext processEngine) {
				super(opData, processEngine);
		}

		@ValInfo(
				name = OUTPUTS
		)
		public InVal outputsToSet() {
			return input(OUTPUTS);
		}

		@Override
		public void run() throws OpException {
				final ValMap outputsToSet = (ValMap) outputsToSet().value();
				final ProcessEngine pe = (ProcessEngine)executionContext();
				outputsToSet.forEach((n,v) -> pe.setFlowOutput(n,v));
		}
}
