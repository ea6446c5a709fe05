package com.draritra.process_flow.exception;

/*
 * This Exception is thrown from an issue that occurred while trying to instantiate a transformation to build a value
 */
public class ValTransformException extends RuntimeException{

	/**
	 * Unchecked, and not a subtype of ProcessAutomationException.
	 */
	private static final long serialVersionUID = -1L;
	
	public ValTransformException(String message) {
		super(message);
	}
	
	public ValTransformException(String message, Throwable t) {
		super(message, t);
	}

}
