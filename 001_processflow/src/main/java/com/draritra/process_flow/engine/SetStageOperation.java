/*
 * Operation that reads a next-stage value, a status and a message from its inputs and passes them
 * to the engine's updateCurrentStage. The status is cast to ProcessStage.Status and the other two
 * to String, so an input of another type throws ClassCastException. The execution context must be
 * a ProcessEngine.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

public class SetStageOperation extends Operation {

		public static final String NEXT_STAGE = "next";
		public static final String STATUS = "status";
		public static final String MESSAGE = "message";

		protected SetStageOperation(OpDatum opData, IExecutionContext processEngine) {
				super(opData, processEngine);
		}

		@ValInfo(
			name = NEXT_STAGE
		)
		public InVal nextStage() {
				return input(NEXT_STAGE);
		}

		@ValInfo(
			name = STATUS
		)
		public InVal status() { return input(STATUS); }

		@ValInfo(
			name = MESSAGE
		)
		public InVal message() {
				return input(MESSAGE);
		}

		@Override
		public void run() throws OpException {
				final ProcessEngine pe = (ProcessEngine)executionContext();
				// Arguments go in the order status, message, next stage, which differs from the
				// order the inputs are declared above.
				pe.updateCurrentStage((ProcessStage.Status) status().value(), (String) message().value(), (String) nextStage().value());
		}
}
