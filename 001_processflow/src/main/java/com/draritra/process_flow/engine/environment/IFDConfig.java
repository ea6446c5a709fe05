package com.draritra.process_flow.engine.environment;

// injectable interface to allow reading configuration values
public interface IFDConfig {
	/**
	 * Each getter takes a fallback value; the implementation decides what is returned for a
	 * missing key.
	 */
	String getProperty(String key, String def);

	int getIntProperty(String key, int def);

	boolean getBooleanProperty(String key, boolean def);
}
