/*
 * Pairs a UUID key, held as a string, with an optional value for JSON.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class ValueProxy {
	@JsonProperty("key")
	private String fKey;

	/**
	 * The value is left out of the JSON when null, as it is with the key-only constructor.
	 */
	@JsonProperty("value")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Object fValue;
	
	public ValueProxy() { super(); }
	
	public ValueProxy(Object value, UUID key) {
		fValue = value;
		fKey = key.toString();
	}

	public ValueProxy(UUID key) {
		this(null, key);
	}
	public String getKey() {
		return fKey;
	}

	public Object getValue() {
		return fValue;
	}
}
