/*
 * Guice module that binds each engine service interface to an implementation class given by an
 * overridable hook method, and registers an outbound converter for plan proxies. Guice calls
 * configure when the module is installed into an injector; configure asks every hook for its class
 * and binds the matching interface to it. A subclass changes a binding by overriding just that
 * hook and keeps the rest of the defaults.
 */
package com.draritra.process_flow.engine.environment;

import com.google.inject.AbstractModule;
import com.draritra.process_flow.engine.ICallBlockRemover;
import com.draritra.process_flow.engine.IPFScopeProvider;
import com.draritra.process_flow.engine.IPFSession;
import com.draritra.process_flow.engine.ITransactionCancellationProvider;
import com.draritra.process_flow.engine.NoOpCallBlockRemover;
import com.draritra.process_flow.engine.NoOpDataStreamRunner;
import com.draritra.process_flow.engine.NoOpEnvironmentChecker;
import com.draritra.process_flow.engine.NoOpPFScoper;
import com.draritra.process_flow.engine.NoOpSavePlan;
import com.draritra.process_flow.engine.NoOpSession;
import com.draritra.process_flow.engine.NoOpTransactionCancellationProvider;
import com.draritra.process_flow.engine.NoOpUsageMetricsTracker;
import com.draritra.process_flow.engine.plan.executor.IChildPlanExecutor;
import com.draritra.process_flow.engine.plan.executor.NoOpChildPlanExecutor;
import com.draritra.process_flow.engine.serialization.ConverterFactory;
import com.draritra.process_flow.engine.serialization.PlanProxy;
import com.draritra.process_flow.engine.serialization.PlanProxyConverter;
import com.draritra.process_flow.engine.steps.ISavePlan;
import com.draritra.process_flow.outbound_tracking.IUsageMetricsTracker;
import com.draritra.process_flow.stream.IDataStreamRunner;

public class PAModule extends AbstractModule {

	public Class<? extends IPFScopeProvider> scopeProviderImpl(){
		return NoOpPFScoper.class;
	}

	public Class<? extends IUsageMetricsTracker> usageMetricsTrackerImpl(){
		return NoOpUsageMetricsTracker.class;
	}

	public Class<? extends IPAEnvironmentChecker> environmentCheckerImpl() {
		return NoOpEnvironmentChecker.class;
	}

	public Class<? extends ISavePlan> savePlanImpl() {
		return NoOpSavePlan.class;
	}

	public Class<? extends IPFSession> sessionImpl() {
		return NoOpSession.class;
	}

	public Class<? extends ITransactionCancellationProvider> trasactionCancellationProvider() {
		return NoOpTransactionCancellationProvider.class;
	}

	public Class<? extends IDataStreamRunner> dataStreamRunner() {
		return NoOpDataStreamRunner.class;
	}

	public Class<? extends ICallBlockRemover> callBlockRemover() {
		return NoOpCallBlockRemover.class;
	}

	public Class<? extends IChildPlanExecutor> planRunner() {
		return NoOpChildPlanExecutor.class;
	}

	/**
	 * Each hook is called here, at configure time, so an override only needs to return a class and
	 * must not depend on state set up after the injector is built.
	 */
	@Override
	protected void configure() {
		bind(IPFScopeProvider.class).to(scopeProviderImpl());
		bind(IPAEnvironmentChecker.class).to(environmentCheckerImpl());
		bind(ISavePlan.class).to(savePlanImpl());
		bind(ITransactionCancellationProvider.class).to(trasactionCancellationProvider());
		bind(IUsageMetricsTracker.class).to(usageMetricsTrackerImpl());
		bind(IPFSession.class).to(sessionImpl());
		bind(IDataStreamRunner.class).to(dataStreamRunner());
		bind(ICallBlockRemover.class).to(callBlockRemover());
		bind(IChildPlanExecutor.class).to(planRunner());

		// Unlike the bindings, this is a static ConverterFactory call made outside Guice, so it
		// runs again every time configure runs, for instance once for each injector built from
		// this module.
		ConverterFactory.registerOutboundConverter(PlanProxy.class,
				PlanProxyConverter.class);
	}
}
