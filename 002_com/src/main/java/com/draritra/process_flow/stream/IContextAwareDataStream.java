package com.draritra.process_flow.stream;

import com.draritra.process_flow.engine.IExecutionContext;

/**
 * Interface for a datastream which requires FlowContext and OpDatum
 * before use.
 */
public interface IContextAwareDataStream {
	/**
	 * Provide a FlowContext to a datastream.  
	 * Serialization separates datastreams from their source, so an application of a serialized
	 * (and deserialized) datastream must be provided with a FlowContext.    
	 * @param executionContext The DataStream will interact with this context as it operates
	 * @param opDatumFetcher function to get an OpDatum The OpDatum can be used by the DataStream to store information related to the DataStream state.
	 */
	public void applyContext(IExecutionContext executionContext, IOpDatumFetcher opDatumFetcher);
}
