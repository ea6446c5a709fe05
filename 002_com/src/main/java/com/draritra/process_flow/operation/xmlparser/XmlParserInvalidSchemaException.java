/*
 * Raised when a schema yields no xpath references; getSchemaWithValues logs it.
 */
package com.draritra.process_flow.operation.xmlparser;

class XmlParserInvalidSchemaException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlParserInvalidSchemaException(String message) {
		super(message);
	}
}
