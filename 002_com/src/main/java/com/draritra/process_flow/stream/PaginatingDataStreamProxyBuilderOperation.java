/*
 * Operation that sends feature usage tracking and then outputs a PaginatingDataStreamProxy on
 * "paginating_stream_proxy". The proxy is built from the "virtual_page_plan" input and every other
 * input. It is registered with the op data as quiesce-aware. No page is run here; the stream is
 * built later, once the proxy has its execution context and is first read.
 */
package com.draritra.process_flow.stream;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.draritra.cobject.ComplexObject;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.val.ValMap;

import java.util.Map;
import java.util.stream.Collectors;

public class PaginatingDataStreamProxyBuilderOperation extends Operation {
	
	private static final String PLUGIN_ID = "com.glide.hub.action_type.datastream";

	protected PaginatingDataStreamProxyBuilderOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	/**
	 * Copies all inputs except the plan itself, which is passed to the proxy separately as its
	 * template.
	 */
	ValMap vppInputs() {
		ValMap vppInputs = ValMap.of(
			(Map) inputs().entrySet().stream()
				.filter(in -> !"virtual_page_plan".equals(in.getKey()))
				.collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue())));
		return vppInputs;
	}

	@Override
	protected void run() throws OpException {
		sendTracking(OutboundUsageAnalyticsConstants.RequestType.FEATURE.name(), PLUGIN_ID);
		
		ProcessPlan vppPlan = (ProcessPlan) input("virtual_page_plan").value();
		PaginatingDataStreamProxy<ComplexObject> paginationDSProxy = new PaginatingDataStreamProxy<ComplexObject>(vppPlan, vppInputs());
		// Registering lets the engine ask the proxy whether its stream can quiesce.
		opData().registerQuiesceAware(paginationDSProxy);
		
		output("paginating_stream_proxy").value(paginationDSProxy);
	}

	public PAEnvironment getEnvironment(){
		return new PAEnvironment(Environment.GLIDE);
	}
}
