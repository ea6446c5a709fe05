package com.draritra.process_flow.engine.serialization.filter.val;

import com.draritra.process_flow.engine.serialization.filter.FilterChainSupport;
import com.draritra.process_flow.engine.serialization.filter.val.dedupe.DedupeValSerializeFilter;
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
public class ValSerializeFilterChain implements AutoCloseable {

	/**
	 * Static, so every instance shares one chain per thread. A new chain drops the filters of an
	 * earlier one on the same thread.
	 */
	private static FilterChainSupport<Val, ValSerializationFilter> fFilterChainSupport = new FilterChainSupport<>();
	
	public ValSerializeFilterChain() {
		//start with a fresh slate as we are a filter chain
		//calling close() on the sup
		fFilterChainSupport.close();
	}
	
	public static boolean hasZeroFiltersSet() {
		return fFilterChainSupport.hasZeroFiltersSet();
	}
	
	/**
	 * Empties the dedupe key map, so later strings are written in full again under new keys. Does
	 * nothing when no filters are set on this thread.
	 */
	public static void resetDedupeForSubflow() { 
		fFilterChainSupport.reset(); 
	}
	
	/**
	 * Returns this so calls can be chained. A null filter is ignored.
	 */
	public ValSerializeFilterChain with(ValSerializationFilter filter) {
		fFilterChainSupport.addFilter(filter);
		return this;
	}
	public ValSerializeFilterChain withDedupe() {
		return with(new DedupeValSerializeFilter());
	}
	
	@Override
	public void close() {
		fFilterChainSupport.close();
	}
	
	public static Object filterValueBeforeSerialize(Val parent, Object value) {
		return fFilterChainSupport.filterFieldValue(parent, "value", value);
	}
	/**
	 * Returns Object because the dedupe filter may replace the string with a ValueProxy.
	 */
	public static Object filterDisplayValueBeforeSerialize(Val parent, String displayValue) {
		return fFilterChainSupport.filterFieldValue(parent, "displayValue", displayValue);
	}
}
