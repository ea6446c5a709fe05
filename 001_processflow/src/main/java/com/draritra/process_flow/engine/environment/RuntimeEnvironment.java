/*
 * Jackson-mapped record of the environment a run takes place in and, optionally, the name of the
 * MID server it is on.
 */
package com.draritra.process_flow.engine.environment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.model.Environment;

public class RuntimeEnvironment {
	
	@JsonProperty("runtimeEnvironment")
	Environment fRuntimeEnvironment;
	
	@JsonProperty("midServerName")
	String fMidServerName;

	public RuntimeEnvironment() {
		// needed for Jackson
	}

	/**
	 * Package-private, so outside this package instances come only from the no-arg constructor
	 * plus setters, or from RuntimeEnvironmentFactory.
	 */
	RuntimeEnvironment(Environment runtimeEnvironment, String midServerName) {
		fRuntimeEnvironment = runtimeEnvironment;
		fMidServerName = midServerName;
	}

	public void setRuntimeEnvironment(Environment fRuntimeEnvironment) {
		this.fRuntimeEnvironment = fRuntimeEnvironment;
	}

	public void setMidServerName(String fMidServerName) {
		this.fMidServerName = fMidServerName;
	}
}
