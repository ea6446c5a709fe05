/*
 * Map from names to InVal; of() wraps each value that is not already an InVal in a new InVal.
 */
package com.draritra.process_flow.val;

import java.util.HashMap;
import java.util.Map;

public class ValMap extends HashMap<String,InVal> {

	private static final long serialVersionUID = 1L;
	
	public static ValMap of(Map<String,?> inputs) {
		ValMap map = new ValMap();
		
		// A null input gives an empty map rather than failing.
		if(inputs != null) {
			inputs.forEach((n,v) -> {
				map.put(n, ensureInVal(v));
			});
		}
		
		return map;
	}
	
	private static InVal ensureInVal(Object inputValue) {
		if(inputValue instanceof InVal) {
			return (InVal) inputValue;
		} else {
			return new InVal(inputValue);
		}
	}
}
