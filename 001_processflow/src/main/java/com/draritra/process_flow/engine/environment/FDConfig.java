package com.draritra.process_flow.engine.environment;

public class FDConfig {
	/**
	 * Starts as DefaultFDConfig, so get() returns a usable object even if set() is never called.
	 */
	static IFDConfig fFDConfig = new DefaultFDConfig();

	// injection point to set the config implementation
	public static void set(IFDConfig fdConfig) {
		fFDConfig = fdConfig;
	}

	public static IFDConfig get() {
		return fFDConfig;
	}
}
