/*
 * Checked exception carrying a message for attachment-processing failures.
 */
package com.draritra.process_flow.operation;

public class AttachmentException extends Exception {

	private static final long serialVersionUID = 1L;

	public AttachmentException(String message) {
		super(message);
	}
}
