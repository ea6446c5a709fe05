/*
 * Raised when transformation produced no ready row; getSchemaWithValues logs it.
 */
package com.draritra.process_flow.operation.xmlparser;

class XmlParserNoValueFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlParserNoValueFoundException(String message) {
		super(message);
	}
}
