/*
 * An unchecked exception for a process model that is wired wrongly, for example when a block uses
 * an undefined input or output.
 */
package com.draritra.process_flow.model;

public class InvalidProcessException extends RuntimeException {

	private static final long serialVersionUID = 5692009926061943733L;

	public InvalidProcessException(String msg) {
		super (msg);
	}

	public InvalidProcessException(String msg, Throwable t) {
		super (msg, t);
	}
}
