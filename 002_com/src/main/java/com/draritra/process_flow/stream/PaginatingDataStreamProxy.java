/*
 * Wraps a paginating data stream that is built lazily, on the first hasNext, next or drainTo, from
 * a stored page-plan template and inputs. Only the template and the inputs are serialized by
 * Jackson; the live stream, context, settings and closed flag are not. A caller must call
 * setExecutionContext once, and optionally setDataStreamSettings, before the stream is first read.
 * After creation the template and inputs are dropped. close marks the proxy closed even when no
 * stream was ever built, so hasNext then returns false and next throws.
 */
package com.draritra.process_flow.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.glide.io.IDataStream;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.IQuiesceAware;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.val.ValMap;

import java.util.Collection;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class PaginatingDataStreamProxy<T> implements IDataStream<Record<T>>, IQuiesceAware {

	@JsonProperty("virtualPageProcessPlan")
	private ProcessPlan fVirtualPageProcessPlanTemplate;
	
	@JsonProperty("inputs")
	private ValMap fInputs;
	
	/**
	 * Stays null until checkInitialized builds it, and a deserialized proxy always starts without
	 * one.
	 */
	@JsonIgnore
	private PaginatingDataStream<T> fPaginatingDataStream;
	
	@JsonIgnore
	private IExecutionContext fExecutionContext;
	
	@JsonIgnore
	private boolean fClosedCalled;
	
	/**
	 * Read only when the stream is built, so settings set after the first read have no effect.
	 */
	@JsonIgnore
	private DataStreamSettings fDataStreamSettings;
	
	@JsonCreator
	public PaginatingDataStreamProxy(
			@JsonProperty("virtualPageProcessPlan") ProcessPlan virtualPageProcessPlanTemplate,
			@JsonProperty("inputs") ValMap inputs) {
		
		fVirtualPageProcessPlanTemplate = virtualPageProcessPlanTemplate;
		fInputs = inputs;
		fPaginatingDataStream = null;
		fExecutionContext = null;
		fClosedCalled = false;
		fDataStreamSettings = null;
		
	}
	
	/**
	 * Returns 0 before the stream exists rather than forcing it to be built.
	 */
	public int getRecordsProcessed() {
		if(fPaginatingDataStream != null){
			return fPaginatingDataStream.getRecordCount();
		}
		return 0;
	}
	
	@Override
	public boolean hasNext() {
		// having a private flag keeps us from initializing the underlying stream returning true and then throwing an exception on the call to next()
		if (fClosedCalled) {
			return false;
		}
		checkInitialized();
		return fPaginatingDataStream.hasNext();
	}

	@Override
	public Record<T> next() {
		// matching the behavior of iterators if close() was called on this data stream, subsequent calls to next should throw an exception
		if (fClosedCalled) {
			throw new IllegalStateException("cannot call next() after calling close()");
		}
		checkInitialized();
		return fPaginatingDataStream.next();
	}

	@Override
	public void close() throws Exception {
		// never close the underlying stream if there is no underlying stream, always close the underlying stream if there is one
		if (fPaginatingDataStream != null) {
			fPaginatingDataStream.close();
		}
		fClosedCalled = true;
	}

	/**
	 * Builds the stream on demand, in the same way as hasNext and next.
	 */
	@Override
	public int drainTo(Collection<? super Record<T>> c, final int minElements, final int maxElements) {
		checkInitialized();
		return fPaginatingDataStream.drainTo(c, minElements, maxElements);
	}

	/**
	 * The factory writes the page queue, and the record capture list when enabled, into this same
	 * inputs map. Clearing the template and inputs afterwards releases them; the non-null stream
	 * already guards against a second build.
	 */
	private void checkInitialized() {
		if (fPaginatingDataStream == null) {
			if (fExecutionContext == null) {
				throw new IllegalStateException("must set executionContext before initializing");
			}
			fPaginatingDataStream = PaginatingDataStreamFactory.create(fExecutionContext, fVirtualPageProcessPlanTemplate, fInputs, fDataStreamSettings);
			fVirtualPageProcessPlanTemplate = null;
			fInputs = null;
		}
	}

	/**
	 * One-shot: a second call throws even if it passes the same context.
	 */
	public void setExecutionContext(IExecutionContext executionContext) {
		if (fExecutionContext != null) {
			throw new IllegalStateException("executionContext already set");
		}
		fExecutionContext = executionContext;
	}

	public void setDataStreamSettings(DataStreamSettings dataStreamSettings) {
		this.fDataStreamSettings = dataStreamSettings;
	}
	
	/**
	 * With no stream built nothing is in flight, so quiescing is reported as allowed.
	 */
	@Override
	public Status canQuiesce() {
		if (fPaginatingDataStream == null) {
			return new Status(true);
		}
		return fPaginatingDataStream.canQuiesce();
	}

}
