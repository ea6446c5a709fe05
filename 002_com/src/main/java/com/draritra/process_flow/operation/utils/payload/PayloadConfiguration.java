package com.draritra.process_flow.operation.utils.payload;

import java.util.Map;

/**
 * Fluent settings shared by the JSON and XML builders. Both flags start false, so the outer
 * structure is stripped unless includeOuterStructure(true) is called.
 */
public class PayloadConfiguration {
	private boolean fIncludeOuterStructure;
	private boolean fEmitEmptyStructure;
	private String fXMLParentNode, fXMLNameSpace;
	private Map<String, String> f_name_value_pairs;

	public PayloadConfiguration(Map<String, String> name_value_pairs) {
		// The map is held by reference. Changes made to it before createPayload show up in the
		// payload.
		this.f_name_value_pairs = name_value_pairs;
	}

	// should the outer structure be included in the constructed payload. for
	// json: if include_outer_structure is false, the enclosing braces will not
	// be added; for xml: if include_outer_structure is false, the parent node
	// will not be included; for both xml and json, if include_outer_structure
	// is false, then emit_empty_structure will be ignored
	public PayloadConfiguration includeOuterStructure(boolean includeOuterStructure) {
		this.fIncludeOuterStructure = includeOuterStructure;
		return this;
	}

	// should the outer structure be emitted when it is empty; for json: it will
	// show empty braces; for xml: if include_outer_structure, it will show
	// empty parent node; if include_outer_structure is false, emit_empty_structure will be entirely
	// ignored.
	public PayloadConfiguration emitEmptyStructure(boolean emitEmptyStructure) {
		this.fEmitEmptyStructure = emitEmptyStructure;
		return this;
	}

	// node name used for the parent node with xml creation
	public PayloadConfiguration withXMLParentNode(String xmlParentNode) {
		this.fXMLParentNode = xmlParentNode;
		return this;
	}

	// the xml namespace
	public PayloadConfiguration withXMLNameSpace(String xmlNameSpace) {
		this.fXMLNameSpace = xmlNameSpace;
		return this;
	}

	public boolean isIncludeOuterStructure() {
		return this.fIncludeOuterStructure;
	}

	public boolean isEmitEmptyStructure() {
		return this.fEmitEmptyStructure;
	}

	public String getXmlParentNode() {
		return this.fXMLParentNode;
	}

	public String getXmlNameSpace() {
		return this.fXMLNameSpace;
	}

	public Map<String, String> getNameValuePairs() {
		return this.f_name_value_pairs;
	}
}
