/*
 * Serializes the configuration's name-value map to a JSON object string with JSONUtil, then strips
 * the first and last characters when the outer braces are not wanted, leaving only the
 * comma-joined members.
 */
package com.draritra.process_flow.operation.utils.payload;

import com.draritra.process_flow.operation.JSONUtil;

import java.io.IOException;

public class JSONPayloadBuilder implements PayloadBuilder {

	private PayloadConfiguration config;

	public JSONPayloadBuilder(PayloadConfiguration config) {
		this.config = config;
	}

	/**
	 * Create payload in the Content-Type: application/json format
	 */
	@Override
	public String createPayload() throws IOException {
		String payload = null;
		payload = JSONUtil.toJSONString(this.config.getNameValuePairs());
		if (!this.config.isIncludeOuterStructure()) {
			payload = payload.substring(1, payload.length() - 1);
		} else if (this.config.getNameValuePairs().isEmpty() && this.config.isIncludeOuterStructure() && !this.config.isEmitEmptyStructure()) {
			// Reached only for an empty map with outer structure on and empty emission off; if the
			// empty map serializes as {} this yields an empty string.
			payload = payload.substring(1, payload.length() - 1);
		}

		return payload;
	}
}
