/*
 * Builds a string from the wrapped value's text followed by each fixed part in order. A null
 * wrapped value contributes an empty string.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

public class Concat extends ValTransform {
	@JsonProperty("parts")
	private String[] fParts;

	@JsonCreator
	public Concat(
		@JsonProperty("outVal") IOutVal outVal, 
		@JsonProperty("parts") String... parts
	) {
		super(outVal);
		fParts = parts;
	}
	
	@Override
	public Object value() {
		StringBuilder value = new StringBuilder();
		
		value.append(outVal().value() == null ? "" : outVal().value());
		for(String part : fParts) {
			value.append(part);
		}
		
		return value.toString();
	}
}
