package com.draritra.process_flow.engine.serialization.filter.val;

import com.draritra.process_flow.engine.serialization.filter.FilterChainSupport;
import com.draritra.process_flow.engine.serialization.filter.val.dedupe.DedupeValDeserializeFilter;
import com.draritra.process_flow.val.Val;

/**
 * Allows registration of filters in a chain, manages the reset/open/close/etc
 * 
 * Would actually like this to be super-generified so that we can take a parametrized class, 
 * with a type parameter extending FieldFilter<P>, to create a generified FilterChainMgr
 * 
 * Ideally, we would make the constructor private, and take a Supplier that could
 * then be used to avoid having to wrap FilterChainSupport 
 * 
 */
public class ValDeserializeFilterChain implements AutoCloseable {

	/**
	 * Static, so every instance shares one chain per thread. Building a new chain drops the
	 * filters of any earlier chain on the same thread.
	 */
	private static FilterChainSupport<Val, ValDeserializationFilter> fFilterChainSupport = new FilterChainSupport<>();
	
	/**
	 * Closing first also calls close() on filters left over from an earlier chain on this thread.
	 */
	public ValDeserializeFilterChain() {
		//start with a fresh slate as we are a filter chain
		//calling close() on the sup
		fFilterChainSupport.close();
	}
	
	public static boolean hasZeroFiltersSet() {
		return fFilterChainSupport.hasZeroFiltersSet();
	}
	
	/**
	 * Returns this so calls can be chained. A null filter is ignored.
	 */
	public ValDeserializeFilterChain with(ValDeserializationFilter filter) {
		fFilterChainSupport.addFilter(filter);
		return this;
	}
	public ValDeserializeFilterChain withDedupe() {
		return with(new DedupeValDeserializeFilter());
	}
	
	@Override
	public void close() {
		fFilterChainSupport.close();
	}
	
	public static Object filterValueBeforeDeserialize(Val parent, Object value) {
		return fFilterChainSupport.filterFieldValue(parent, "value", value);
	}
	public static String filterDisplayValueBeforeDeserialize(Val parent, Object displayValue) {
		// Filters must return a String or null for "displayValue", or this cast throws
		// ClassCastException.
		return (String)fFilterChainSupport.filterFieldValue(parent, "displayValue", displayValue);
	}
}
