/*
 * Keeps a per-thread, ordered list of field filters and passes a field value through each filter
 * in turn. Each thread sees only the filters it added itself. addFilter creates the list on first
 * use and opens each filter, and filterFieldValue hands each filter's result to the next. close
 * closes every filter and drops the list, after which hasZeroFiltersSet is true again.
 */
package com.draritra.process_flow.engine.serialization.filter;

import com.draritra.process_flow.engine.serialization.filter.val.dedupe.DedupeValSerializeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Supports doing filter chain operations
 *
 * @param <P> Parent to be filtered
 * @param <F> Filter of type FieldFilter<P> 
 */
public class FilterChainSupport<P, F extends FieldFilter<P>> {

	/**
	 * Val filters to apply
	 */
	private final ThreadLocal< List<F> > fValFilters = new ThreadLocal<>();
	
	/**
	 * This is true only while this thread has no list at all; once addFilter creates a list, the
	 * list stays until close, because nothing ever empties it.
	 */
	public boolean hasZeroFiltersSet() {
		return fValFilters.get() == null;
	}
	
	public void reset() {
		if (hasZeroFiltersSet()) {
			return;
		}
		
		Optional<F> dedupe = fValFilters.get()
										.stream()
										.filter( f -> f instanceof DedupeValSerializeFilter)
										.findFirst();
		if (dedupe.isPresent()) {
			((DedupeValSerializeFilter)dedupe.get()).reset();
		}
	}
	
	/**
	 * A null filter is ignored, so it neither creates the list nor gets opened.
	 */
	public void addFilter(F filter) {
		if ( filter == null ) {
			return;
		}
		List<F> filters = fValFilters.get();
		if (filters == null) {
			filters = new ArrayList<>();
			fValFilters.set(filters);
		}

		filters.add(filter);
		filter.open();
	}
	
	public void close() {
		List<F> filters = fValFilters.get();
		if ( filters == null ) {
			return;
		}
		for ( F filter : filters ) {
			filter.close();
		}
		// Removing the thread-local rather than clearing the list is what makes hasZeroFiltersSet
		// return true afterwards.
		fValFilters.remove();
	}
	
	public Object filterFieldValue(P parent,
								   String fieldName, 
								   Object fieldValue) {
		
		List<F> filters = fValFilters.get();
		if (filters == null) {
			return fieldValue;
		}
		
		// Order matters: with filters A then B, B receives A's output, and B's return is the final
		// value.
		for ( F filter : filters ) {
			fieldValue = filter.filterFieldValue(parent, fieldName, fieldValue);
		}
		
		return fieldValue;
	}
	
}
