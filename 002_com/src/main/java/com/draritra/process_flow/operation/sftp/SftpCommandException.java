/*
 * Checked exception carrying a message for invalid SFTP command input.
 */
package com.draritra.process_flow.operation.sftp;

public class SftpCommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public SftpCommandException(String message) {
		super(message);
	}

}
