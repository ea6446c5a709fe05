/*
 * Test signature for a pass-through: one string input and one string output. Each is listed with
 * String.class in an immutable name-to-type map and read through an accessor keyed by the same
 * name.
 */
package com.draritra.process_flow.engine.test;

import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

import java.util.Map;

public interface ISimplePass extends IComponentSignature {
	static final String PASS_IN = "Pass In";
	static final String PASS_OUT = "Pass Out";
	
	/**
	 * The keys reuse PASS_IN and PASS_OUT so that the maps and the accessors agree on names.
	 */
	static final Map<String, Object> ISIMPLEPASS_INPUTS = new ImmutableMap.Builder<String,Object>()
			.put(PASS_IN, String.class)
			.build();
	
	static final Map<String, Object> ISIMPLEPASS_OUTPUTS = new ImmutableMap.Builder<String,Object>()
			.put(PASS_OUT, String.class)
			.build();

	@ValInfo(name = PASS_IN)
	default InVal passIn() {
		return input(PASS_IN);
	}

	@ValInfo(name = PASS_OUT)
	default OutVal passOut() {
		return output(PASS_OUT);
	}
}
