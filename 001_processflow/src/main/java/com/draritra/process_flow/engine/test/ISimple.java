/*
 * Test signature with one string input and two string outputs. The constant maps pair each name
 * with String.class, and each default accessor looks up its value under the same name.
 */
package com.draritra.process_flow.engine.test;

import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

import java.util.Map;

public interface ISimple extends IComponentSignature {
	public static final String IN_STRING = "A String Input";
	public static final String OUT_STRING = "A String Output";
	public static final String SCOPE_OUT_STRING = "Ops Scope Output";
	
	static final Map<String, Object> ISIMPLE_INPUTS = new ImmutableMap.Builder<String,Object>()
			.put(IN_STRING, String.class)
			.build();
	
	static final Map<String, Object> ISIMPLE_OUTPUTS = new ImmutableMap.Builder<String,Object>()
			.put(OUT_STRING, String.class)
			.put(SCOPE_OUT_STRING, String.class)
			.build();

	@ValInfo(name = IN_STRING)
	default InVal inString() {
		return input(IN_STRING);
	}

	@ValInfo(name = OUT_STRING)
	default OutVal outString() {
		return output(OUT_STRING);
	}
	
	/**
	 * TestOperation writes the execution context's local scope here, so a test can check scoping.
	 */
	@ValInfo(name = SCOPE_OUT_STRING)
	default OutVal scope_test() {
		return output(SCOPE_OUT_STRING);
	}
}
