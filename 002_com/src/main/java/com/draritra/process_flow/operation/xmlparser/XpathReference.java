/*
 * Immutable holder pairing an element's xpath with its dotted path, its type and its parent's
 * type.
 */
package com.draritra.process_flow.operation.xmlparser;

class XpathReference {

	private final String fXpath;
	private final String fPath;
	private final String fType;
	private final String fParentType;

	public XpathReference(String xpath, String path, String type, String parentType) {
		this.fXpath = xpath;
		this.fPath = path;
		this.fType = type;
		this.fParentType = parentType;
	}

	public String getXpath() {
		return fXpath;
	}

	public String getPath() {
		return fPath;
	}

	public String getType() {
		return fType;
	}

	public String getParentType() {
		return fParentType;
	}

	/**
	 * Ranks 0 for any array.* type, 1 for types starting with object, and 2 otherwise; the array
	 * test comes first, so array.object ranks 0.
	 */
	public int getTypeAsInt() {
		if (fType.startsWith(XmlParserConstants.ARRAY_DOT)) {
			return 0;
		}
		if (fType.startsWith(XmlParserConstants.OBJECT)) {
			return 1;
		}
		return 2;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("xpath:" + fXpath);
		sb.append(",path:" + fPath);
		sb.append(",type:" + fType);
		sb.append(",parentType:" + fParentType);
		sb.append("}");
		return sb.toString();
	}
}
