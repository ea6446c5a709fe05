package com.draritra.process_flow.engine.serialization.filter.val.dedupe;

import com.draritra.process_flow.engine.serialization.ValueProxy;
import com.draritra.process_flow.engine.serialization.filter.val.ValDeserializationFilter;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.val.Val;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * De-Duplication val deserialization filter, which when active (see FDConfig parameter COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS) will
 * string-valued pairs from duplication by key.  The key is stored on the val value() as part of the dedupe filter.
 * 
 * Note that because this filter is for de-serialization, it exists in the Deserialization Filter Chain and it will intercept
 * the beginning of vals with a {"key":"someUUID","value":null} structure, and will reconstitute it to the original object form
 * 
 * See also the companion DedupeValSerializeFilter, which performs the reverse duplication when serializing a Val that has a string value
 */
public class DedupeValDeserializeFilter implements ValDeserializationFilter {

	/**
	 * Internal map of keys to objects
	 */
	private final Map<UUID, Object> fKeyToObjectMap = new HashMap<>();


	/**
	 * A proxy that carries a value is a first occurrence and is stored by key. A proxy with a null
	 * value refers back to an earlier key. That first occurrence must already have passed through
	 * this same filter instance, or this throws.
	 */
	@Override
	public Object filterFieldValue(final Val parent, final String fieldName, final Object fieldValue) {
		if (fieldValue != null && fieldValue instanceof ValueProxy) {
			ValueProxy valueProxy = (ValueProxy) fieldValue;
			// UUID.fromString throws IllegalArgumentException on a malformed key.
			UUID key = UUID.fromString(valueProxy.getKey());
			if (null == valueProxy.getValue()) {
				if (!fKeyToObjectMap.containsKey(key)) {
					throw new ProcessAutomationException("Encountered null valueProxy.value before key/value is present in fKeyToObjectMap, key: " + key);
				}
				return fKeyToObjectMap.get(key);
			}
			fKeyToObjectMap.put(UUID.fromString(valueProxy.getKey()), valueProxy.getValue());
			return valueProxy.getValue();
		}
		// Values that are not proxies pass through untouched.
		return fieldValue;
	}
}
