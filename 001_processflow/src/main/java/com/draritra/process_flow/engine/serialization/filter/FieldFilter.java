package com.draritra.process_flow.engine.serialization.filter;

/**
 * General definition for a chain field filter
 * 
 * Chains filters can be executed in series; the intent is for Filters 
 * to perform arbitrary filtering on Field values
 * 
 * @param <P> class for the parent holding the field that we are filtering
 */
public interface FieldFilter<P> {

	/**
	 * Whenever the filter is added to the filter chain, this is called
	 */
	default void open() {

	}
	
	/**
	 * For each field in the object graph, filterFieldValue is 
	 * called before the field value is serialized.  This means that
	 * the  Filter is free to set even the fieldValue itself, e.g
	 * based on the field name, a filter could modify the value.
	 * 
	 * filterFieldValue is called for each field, and the filters
	 * are executed in the order they are added to the filter chain
	 * 
	 * @param parent			Parent from which we are serializing or
	 *  						deserializing the field.  MUST not be null
	 *  						except in ValSerialization when we hit the root call
	 *  						
	 * @param fieldName			name of the field we are serializing/deserializing
	 * 							for example "value" or "displayValue"
	 * @param fieldValue		field value.  Again, if parent is null, then fieldValue
	 * 							refers to some value that the serialization engine has
	 * 							been directed to serialize.  Otherwise, this is a field
	 * 							from the parent
	 * @return	fieldValue of the fieldName
	 */
	public Object filterFieldValue(P parent,
								   String fieldName, 
								   Object fieldValue );

	/**
	 * Whenever the filter is removed from the filter chain, this is called
	 */
	default void close() {
	}

}
