package com.draritra.process_flow.engine.environment;

// default implementation of IFDConfig that provides a no-op implementation
public class DefaultFDConfig implements IFDConfig {

	/**
	 * Every getter ignores both its key and its default and returns null, 0 or false, so callers
	 * must cope with those values.
	 */
	@Override
	public String getProperty(String key, String def) {
		return null;
	}

	@Override
	public int getIntProperty(String key, int def) {
		return 0;
	}

	@Override
	public boolean getBooleanProperty(String key, boolean def) {
		return false;
	}
}
