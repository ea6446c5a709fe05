package com.draritra.process_flow.engine.serialization.filter.val;

/**
 * Base val serialization filter
 *
 */
public interface ValSerializationFilter extends ValFilter {
	
}
