package com.draritra.process_flow.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception thrown within an operation.
 * This exception allows for developers to add in additional parameters outside
 * of a generic exception
 **/
public class OpException extends Exception {

	private static final long serialVersionUID = -1L;

	/**
	 * Every constructor sets this, so opError() never returns null; its message equals the
	 * exception message.
	 */
	private OpError opError;

	/**
	 * Without data, a new empty mutable map is used.
	 */
	public OpException(String message) {
		this(message, new HashMap<>());
	}

	public OpException(String message, Map<String, Object> exceptionData) {
		super(message);
		opError = new OpError(message, exceptionData);
	}

	public OpException(String message, Throwable t) {
		super(message, t);
		opError = new OpError(message, new HashMap<>());
	}

	public OpException(String message, Throwable t, Map<String, Object> exceptionData) {
		super(message, t);
		opError = new OpError(message, exceptionData);
	}

	public OpError opError() {
		return opError;
	}
}
