/*
 * Unchecked exception with a message and an optional cause; PlanRecursionException extends it.
 */
package com.draritra.process_flow.exception;

public class ProcessAutomationException extends RuntimeException {

	private static final long serialVersionUID = -1L;

	public ProcessAutomationException(String message) {
		super(message);
	}
	
	public ProcessAutomationException(String message, Throwable t) {
		super(message, t);
	}
}
