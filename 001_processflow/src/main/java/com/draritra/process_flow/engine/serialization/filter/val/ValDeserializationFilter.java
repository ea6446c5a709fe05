package com.draritra.process_flow.engine.serialization.filter.val;

/**
 * Base valDeserializationFilter
 */
public interface ValDeserializationFilter extends ValFilter {
	
	
}
