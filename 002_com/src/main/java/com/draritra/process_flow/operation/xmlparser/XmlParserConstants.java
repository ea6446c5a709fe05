/*
 * Shared literals: the JSON keys of a schema node, separators, the type names string, object and
 * array.*, and the prefix and name given to synthetic array and root nodes.
 */
package com.draritra.process_flow.operation.xmlparser;

public abstract class XmlParserConstants {
	static final String NAME = "name";
	static final String TYPE = "type";
	static final String XPATH = "xpath";
	static final String CHILDREN = "children";
	static final String PREVIEW_VALUE = "previewValue";

	static final String EMPTY_STRING = "";
	static final String DASH = "-";
	static final String COMMA = ",";
	static final String SLASH = "/";
	static final String COLON = ":";
	static final String DOT = ".";
	static final String NEW_LINE = "\n";
	static final String SINGLE_SPACE = " ";

	static final String STRING = "string";
	static final String OBJECT = "object";
	/**
	 * Prefix test for any array type, used by both SchemaGenerator and XpathReference.
	 */
	static final String ARRAY_DOT = "array.";
	static final String ARRAY_DOT_STRING = "array.string";
	static final String ARRAY_DOT_OBJECT = "array.object";

	static final String SYNTHETIC_ARRAY_PREFIX = "array_of_";
	static final String ROOT = "root";

}
