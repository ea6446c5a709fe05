/*
 * A directive operation subtype that OpDatumClassHelper counts as both a message and a listener.
 */
package com.draritra.process_flow.engine;

public class MessageOperation extends DirectiveOperation {
	protected MessageOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}
	
	
}
