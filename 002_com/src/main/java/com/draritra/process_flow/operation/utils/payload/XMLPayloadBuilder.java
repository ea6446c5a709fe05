/*
 * Builds an XML payload from the configuration's name-value map. validate runs first and rejects a
 * bad namespace prefix, parent node name or key with an IOException before any document is built.
 * Each pair then becomes a child element under a root named by the parent node, or "xml" when none
 * is set, with keys prefixed by the namespace when one is given. The result is the whole fragment
 * including the root, or only the root's content when the outer structure is off or the empty-map
 * case applies.
 */
package com.draritra.process_flow.operation.utils.payload;

import com.glide.util.StringUtil;
import com.glide.util.XMLDocument;
import com.glide.util.XMLUtil;

import java.io.IOException;

import org.apache.xerces.util.XMLChar;

public class XMLPayloadBuilder implements PayloadBuilder {
	private PayloadConfiguration config;
	private static final String XML_DEFAULT_ROOT_NODE = "xml";

	public XMLPayloadBuilder(PayloadConfiguration config) {
		this.config = config;
	}

	/**
	 * Create payload in the Content-Type: application/xml format
	 */
	@Override
	public String createPayload() throws IOException {
		this.validate();
		String payload = null;

		// The same root name is used later to look the root element up again, so both uses must
		// stay in step.
		String rootName = StringUtil.nil(this.config.getXmlParentNode()) ? XML_DEFAULT_ROOT_NODE : this.config.getXmlParentNode();
		XMLDocument doc = new XMLDocument(rootName);
		String xmlNameSpace = this.config.getXmlNameSpace();
		boolean includeNameSpace = StringUtil.notNil(this.config.getXmlNameSpace());
		this.config.getNameValuePairs().forEach((key, value) -> {
			if (includeNameSpace) {
				doc.createElement(xmlNameSpace + ":" + key, value);
			} else {
				doc.createElement(key, value);
			}
		});

		// Example: an empty map with outer structure on and empty emission off takes this branch
		// and returns the root's empty content instead of an empty root element.
		if (!this.config.isIncludeOuterStructure() || (this.config.getNameValuePairs().isEmpty() && this.config.isIncludeOuterStructure() && !this.config.isEmitEmptyStructure())) {
			payload = XMLUtil.getContentAsString(doc.getElementByTagName(rootName), true);
		} else {
			payload = XMLUtil.toFragmentString(doc.getDocument());
		}
		return payload;
	}

	private void validate() throws IOException {
		// The namespace must be an NCName, which has no colon, because it is joined to each key
		// with ":".
		if (StringUtil.notNil(this.config.getXmlNameSpace()) && !XMLChar.isValidNCName(this.config.getXmlNameSpace())) {
			throw new IOException(String.format("Invalid Namespace '%s'", this.config.getXmlNameSpace()));
		} else if (StringUtil.notNil(this.config.getXmlParentNode()) && !XMLChar.isValidName(this.config.getXmlParentNode())) {
			throw new IOException(String.format("Invalid Parent Node '%s'", this.config.getXmlParentNode()));
		}

		for (String key : this.config.getNameValuePairs().keySet()) {
			if (StringUtil.nil(key)) {
				throw new IOException("Key is empty");
			} else if (!XMLChar.isValidName(key)) {
				throw new IOException(String.format("Invalid xml key '%s'", key));
			}
		}
	}

}
