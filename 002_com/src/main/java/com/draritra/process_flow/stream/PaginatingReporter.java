/*
 * Listener that adds each finished virtual page's process plan to the shared page queue, the
 * collection the factory places in the "virtual_page_pages" input. It also appends each returned
 * record to the optional capture collection. Either collection may be null, and then that part
 * does nothing.
 */
package com.draritra.process_flow.stream;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.ProcessPlan;

import java.util.Collection;

public  class PaginatingReporter<T> implements IPaginatingDataStreamListener<T> {
	
	private IExecutionContext fExecutionContext;
	private Collection<ProcessPlan> fPageQueue;
	private Collection<T> fRecords;

	public PaginatingReporter(IExecutionContext executionContext, Collection<ProcessPlan> pageQueue, Collection<T> records) {
		fExecutionContext = executionContext;
		fPageQueue = pageQueue;
		fRecords = records;
	}

	@Override
	public void pageEnd(IVirtualPage<T> page) {
		if (page instanceof VirtualPage && fPageQueue != null) {
			ProcessPlan plan = ((VirtualPage)page).getProcessPlan();
			// Skips plans already present; with a bounded FIFO queue a repeated plan would
			// otherwise push out an older page.
			if(!fPageQueue.contains(plan)){
				fPageQueue.add(plan);
			}
		}
	}

	@Override
	public void close(IVirtualPage<T> lastPage) {
		if (fPageQueue != null) {
			pageEnd(lastPage);
		}
	}
	
	@Override
	public void recordReturned(T record){
		if (fRecords != null) {
			fRecords.add(record);
		}
	}
}
