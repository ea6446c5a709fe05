package com.draritra.process_flow.stream;

import com.glide.util.GlideProperty;
import com.google.common.collect.ImmutableList;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.VirtualPageFactory;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.buffer.CircularFifoBuffer;

/**
 * Builds a PaginatingDataStream, plus the page queue and capture list that its reporter writes
 * into.
 */
public class PaginatingDataStreamFactory<T> {

	public static final Integer DEFAULT_PAGE_REPORTING_LAST_N = 5;
	public static final String PROCESS_FLOW_REPORTING_LAST_N_PROPERTY = "com.draritra.process_flow.reporting.datastream.page.lastn";

	private static final List<String> VPP_INPUT_BLACKLIST = ImmutableList.of("virtual_page_plan", "virtual_page_pages");
	private static final GlideProperty PROCESS_FLOW_PAGE_REPORTING_LASTN = new GlideProperty(PROCESS_FLOW_REPORTING_LAST_N_PROPERTY, Integer.toString(DEFAULT_PAGE_REPORTING_LAST_N));

	/**
	 * Writes into the given inputs. "virtual_page_pages" must always be present, and so must
	 * "record_storage_input" when records are captured, or the cast call throws
	 * NullPointerException.
	 */
	public static <T> PaginatingDataStream<T> create(IExecutionContext executionContext, ProcessPlan virtualPageProcessPlanTemplate, ValMap inputs, DataStreamSettings dataStreamSettings) {
		// The page factory gets a copy without the plan and page-queue inputs. The queue is set on
		// the original inputs only after this.
		IVirtualPageFactory<T> virtualPageFactory = new VirtualPageFactory<>(virtualPageProcessPlanTemplate, sanitizeInputs(inputs, VPP_INPUT_BLACKLIST), executionContext);
		Collection<ProcessPlan> pageQueue = createPageQueue(executionContext);
		inputs.get("virtual_page_pages").value(pageQueue);

		// If the capture records flag is enabled, create a collection and set it as the value of the input so callers
		// can have access to the collection. It will also be modified as records are returned, since we create the PaginatingReporter below
		// using the same collection.
		Collection<T> captureRecords = null;
		if (dataStreamSettings != null && dataStreamSettings.isCaptureRecords()) {
			captureRecords = new ArrayList<>();
			inputs.get("record_storage_input").value(captureRecords);
		}

		PaginatingReporter<T> reporter = new PaginatingReporter<>(executionContext, pageQueue, captureRecords);

		return new PaginatingDataStream<>(virtualPageFactory, reporter, executionContext.logger());
	}
	
	private static ValMap sanitizeInputs(ValMap inputs, List<String> blackList) {
		// Collectors.toMap throws NullPointerException if any input maps to a null value.
		Map x = inputs.entrySet().stream().filter(in -> !blackList.contains(in.getKey())).collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));
		return ValMap.of(x);
	}
	
	private static <T> Collection<ProcessPlan> createPageQueue(IExecutionContext executionContext) {
		
		Collection<ProcessPlan> queue = null;
		
		int datastreamPaginationLastN = DEFAULT_PAGE_REPORTING_LAST_N;
		try {
			// An unparsable property value leaves the default, which keeps the last 5 pages.
			datastreamPaginationLastN = Integer.parseInt(PROCESS_FLOW_PAGE_REPORTING_LASTN.getValue());
		}catch(NumberFormatException e) {
		}
		
		// negative keeps every page, positive keeps the last N pages, zero keeps none
		if (datastreamPaginationLastN < 0) {
			queue = new HashSet<>();
		}else {
			if (datastreamPaginationLastN > 0) {
				// With the default of 5, adding a sixth plan drops the oldest one.
				queue = new CircularFifoBuffer(datastreamPaginationLastN);
			}
		}
		// This is null when the property is 0, and the reporter then records no pages.
		return queue;
	}
	
}
