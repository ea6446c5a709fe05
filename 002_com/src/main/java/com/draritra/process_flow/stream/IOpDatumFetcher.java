package com.draritra.process_flow.stream;

import com.draritra.process_flow.engine.OpDatum;

/**
 * A method to supply an OpDatum. Opdatums are typically related to 
 * state kept throughout an operation's execution and so
 * a mechanism is provided to fetch them by id.  
 */
@FunctionalInterface
public interface IOpDatumFetcher {
	/**
	 * Returns the OpDatum with the given id, so a lambda can supply it.
	 */
	public OpDatum get(String id);
}
