/*
 * Checked exception carrying only a message, for parse, merge and transformer failures.
 */
package com.draritra.process_flow.operation.xmlparser;

class XmlParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlParserException(String message) {
		super(message);
	}
}
