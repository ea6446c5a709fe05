/*
 * Hands out RuntimeEnvironment values, reusing one shared instance for each unnamed GLIDE or MID
 * case.
 */
package com.draritra.process_flow.engine.environment;

import com.draritra.process_flow.model.Environment;

public class RuntimeEnvironmentFactory {
	
	private static final  RuntimeEnvironment GLIDE = new RuntimeEnvironment(Environment.GLIDE, null);
	private static final  RuntimeEnvironment MID_NON_SPECIFIC = new RuntimeEnvironment(Environment.MID, null);

	public static RuntimeEnvironment getRuntimeEnvironment(Environment environment, String midServerName) {
		// With no server name, GLIDE and MID give back shared constants, so a setter called on one
		// of them changes it for every holder.
		if (midServerName == null) {
			if (Environment.GLIDE.equals(environment)) {
				return GLIDE;
			} else if (Environment.MID.equals(environment)) {
				return MID_NON_SPECIFIC;
			}
		} 
		
		// Any other input gets a new instance: (MID, "m1") is new, and so is (null, null).
		return new RuntimeEnvironment(environment, midServerName);
	}

	public static RuntimeEnvironment getDefaultRuntimeEnvironment() {
		return GLIDE;
	}

}
