package com.draritra.process_flow.engine.serialization.filter.val.dedupe;

import com.draritra.process_flow.engine.environment.FDConfig;
import com.draritra.process_flow.engine.serialization.ValueProxy;
import com.draritra.process_flow.engine.serialization.filter.val.ValSerializationFilter;
import com.draritra.process_flow.val.Val;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * De-Duplication val serialization filter, which when active (see FDConfig parameter COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS) will
 * remove duplicate, string-valued val values from the serialization output, and represent the value using a ValueProxy object, which is comprised
 * of a key, and a value.
 * 
 * For string-valued vals, the first occurrence is written with both a new key and the value.  If the same string is serialized again, we will check if we 
 * already have a mapping for the string, if we do, instead of writing the value, we will just the write the key, which overwrites the value and sets it to null: 
 * {"key":"someUUID","value":null}
 * 
 * Note that because this filter is for serialization, it exists in the Serialization Filter Chain and it will intercept the val as it is being serialized 
 * and it can then write an alternative representation
 * 
 * See also the companion DedupeValDeserializeFilter, which performs the reverse duplication when de-serializing a Val that has a string value
 */
public class DedupeValSerializeFilter implements ValSerializationFilter {

	/**
	 * Deduplicate strings?
	 */
	private final boolean fDedupeStrings;
	
	/**
	 * Minimum number of characters before we start deduping
	 */
	private final int fDedupeMinLength;
	
	/**
	 * Internal map of objects to keys
	 */
	private final Map<Object, UUID> fObjectToKeyMap = new HashMap<>();

	/**
	 * Config is read once here, so property changes do not affect an existing instance.
	 */
	public DedupeValSerializeFilter() {
		fDedupeStrings   = FDConfig.get().getBooleanProperty(IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS, 
				 												 IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS_DEFAULT);
		
		fDedupeMinLength = FDConfig.get().getIntProperty(IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_MIN_LENGTH, 
				 											 IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_MIN_LENGTH_DEFAULT );		
	}
	
	@Override
	public Object filterFieldValue(final Val parent, 
								   final String fieldName, 
								   final Object fieldValue) {
		// Only String values are considered. Every other type passes through.
		if ( fDedupeStrings && fieldValue != null && fieldValue instanceof String) { 
			String stringFieldValue = (String)fieldValue;
			// Empty strings and strings shorter than the minimum are written as they are. With the
			// default of 500, a 499-character string is left alone and a 500-character string is
			// deduped.
			if ( ! "".equals(stringFieldValue) &&
				   stringFieldValue.length() >= fDedupeMinLength ) {
				// Lookup is by String equality, not identity. A repeat is written as the key alone
				// with a null value, which the deserializer resolves from the first occurrence.
				if ( fObjectToKeyMap.containsKey( stringFieldValue ) ) {
					UUID uuid = fObjectToKeyMap.get(stringFieldValue);
					return new ValueProxy(uuid);//uuid string, null value
				}
				// A first occurrence gets a new random key and is written with its value.
				UUID uuid = UUID.randomUUID();
				fObjectToKeyMap.put(stringFieldValue, uuid);
				return new ValueProxy(stringFieldValue, uuid);
			} else {
				return fieldValue;
			}
		}
		else {
			return fieldValue;
		}
	}
	
	/**
	 * After a reset, strings seen before are written in full again under a fresh key.
	 */
	public void reset() {
		fObjectToKeyMap.clear();
	}
	
}
