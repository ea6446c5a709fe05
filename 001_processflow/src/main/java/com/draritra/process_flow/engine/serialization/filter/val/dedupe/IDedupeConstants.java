package com.draritra.process_flow.engine.serialization.filter.val.dedupe;

public interface IDedupeConstants {
	/**
	 * Property in FDConfig to determine if we dedupe string values in Vals
	 */
	String COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS = "com.draritra.process_flow.engine.serialization.dedupe.strings";
	/**
	 * Dedupe is off unless the property is set.
	 */
	boolean COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS_DEFAULT = false;
	
	/**
	 * Property in FDConfig to determine minimum deduping string length 
	 */
	String COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_MIN_LENGTH = "com.draritra.process_flow.engine.serialization.dedupe.min.length";
	/**
	 * By default, strings under 500 characters are never deduped.
	 */
	int COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_MIN_LENGTH_DEFAULT = 500;
}
