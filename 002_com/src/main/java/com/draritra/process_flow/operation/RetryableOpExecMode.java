/*
 * Execution modes of a retryable operation, stored in runtime info by their lowercase value.
 */
package com.draritra.process_flow.operation;

import java.util.Arrays;

public enum RetryableOpExecMode {

	OP_INVOKE("op_invoke"), DELAY_INVOKE("delay_invoke"), WAITING("waiting");
	
	private String value;
	
	private RetryableOpExecMode(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return getValue();
	}
	
	/**
	 * Reverse of getValue(); an unknown value yields null.
	 */
	public static RetryableOpExecMode findByValue(String lookupValue) {
		return Arrays.stream(values())
		  		.filter(value -> value.getValue().equals(lookupValue))
		  		.findFirst()
		  		.orElse(null);
	}
	
}
