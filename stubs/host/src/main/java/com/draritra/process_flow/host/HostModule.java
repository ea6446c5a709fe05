// Stand-in for the host's Guice module: binds the host services the engine and the operations
// look up, on top of PAModule's defaults, and keeps the GLIDE and MID LocalHosts of this process.
package com.draritra.process_flow.host;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.commons.credentials.CredentialsProviderFactory;
import com.draritra.commons.outbound.ws.IWSSecurityPolicyProvider;
import com.draritra.core_automation_common.connections.IConnectionInfoProvider;
import com.draritra.process_flow.engine.CallBlockRemover;
import com.draritra.process_flow.engine.GlideFDConfig;
import com.draritra.process_flow.engine.HostChildPlanExecutor;
import com.draritra.process_flow.engine.HostSavePlan;
import com.draritra.process_flow.engine.ICallBlockRemover;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.environment.FDConfig;
import com.draritra.process_flow.engine.environment.IPAEnvironmentChecker;
import com.draritra.process_flow.engine.environment.IPAEnvironmentShifter;
import com.draritra.process_flow.engine.environment.PAModule;
import com.draritra.process_flow.engine.plan.executor.IChildPlanExecutor;
import com.draritra.process_flow.engine.serialization.COCollectionConverter;
import com.draritra.process_flow.engine.serialization.COCollectionProxy;
import com.draritra.process_flow.engine.serialization.COCollectionProxyConverter;
import com.draritra.process_flow.engine.serialization.COProxy;
import com.draritra.process_flow.engine.serialization.COProxyConverter;
import com.draritra.process_flow.engine.serialization.ComplexObjectConverter;
import com.draritra.process_flow.engine.serialization.ConverterFactory;
import com.draritra.process_flow.engine.serialization.NativeArrayConverter;
import com.draritra.process_flow.engine.steps.ISavePlan;
import com.draritra.process_flow.integration.IIntegrationInfoResolver;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.operation.IDelayInvoker;
import com.draritra.process_flow.operation.ISysAttachmentWrapper;
import com.draritra.process_flow.operation.jdbc.HostJdbcExecutionWrapper;
import com.draritra.process_flow.operation.jdbc.IJdbcExecutionWrapper;
import com.draritra.process_flow.operation.powershell.IPowershellExecutionWrapper;
import com.draritra.process_flow.operation.scp.IScpExecutionWrapper;
import com.draritra.process_flow.operation.script.IPFScriptEvaluator;
import com.draritra.process_flow.operation.sftp.ISftpExecutionWrapper;
import com.draritra.process_flow.operation.ssh.ISshExecutionWrapper;
import com.draritra.process_flow.stream.DataStreamRunner;
import com.draritra.process_flow.stream.IDataStreamRunner;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

/**
 * The constructor installs process-wide statics: the records as credentials provider, the password
 * encryption util, the FD config and the object converters. Building a second module replaces them
 * for every host in the process. The injector is built from this module once, on the first call to
 * injector(). configure binds HostModule to this very instance, so injected services such as the
 * delay invoker, environment shifter and child-plan executor reach the same registered hosts. Each
 * LocalHost registers itself in its constructor under its environment, so a later host of that
 * environment replaces the earlier one, and host() returns null for an environment with none.
 */
public class HostModule extends PAModule {

    private final Map<Environment, LocalHost> fHosts = new EnumMap<>(Environment.class);
    private final HostRecords fRecords;
    private Injector fInjector;

    /**
     * Reads the records file named by the system property host.records, if any.
     */
    public HostModule() {
        this(System.getProperty("host.records") == null ? null : Paths.get(System.getProperty("host.records")));
    }

    /**
     * @param recordsFile connections, credentials and WS-Security policies (see HostRecords), or null
     */
    public HostModule(Path recordsFile) {
        fRecords = new HostRecords(recordsFile);
        // process-wide installs, before a host serializes its first plan
        CredentialsProviderFactory.setCredentialsProvider(fRecords);
        ConverterFactory.setPassword2EncryptionUtil(new HostPassword2EncryptionUtil());
        FDConfig.set(new GlideFDConfig());
        ConverterFactory.registerInboundConverter(ComplexObject.class, ComplexObjectConverter.class);
        ConverterFactory.registerInboundConverter(ComplexObjectCollection.class, COCollectionConverter.class);
        ConverterFactory.registerInboundConverter(NativeArray.class, NativeArrayConverter.class);
        ConverterFactory.registerOutboundConverter(COProxy.class, COProxyConverter.class);
        ConverterFactory.registerOutboundConverter(COCollectionProxy.class, COCollectionProxyConverter.class);
    }

    @Override
    public Class<? extends IPAEnvironmentChecker> environmentCheckerImpl() {
        return HostEnvironmentChecker.class;
    }

    @Override
    public Class<? extends ISavePlan> savePlanImpl() {
        return HostSavePlan.class;
    }

    @Override
    public Class<? extends IDataStreamRunner> dataStreamRunner() {
        return DataStreamRunner.class;
    }

    @Override
    public Class<? extends ICallBlockRemover> callBlockRemover() {
        return CallBlockRemover.class;
    }

    @Override
    public Class<? extends IChildPlanExecutor> planRunner() {
        return HostChildPlanExecutor.class;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(HostModule.class).toInstance(this);
        bind(IPAEnvironmentShifter.class).to(HostEnvironmentShifter.class);
        bind(HostRecords.class).toInstance(fRecords);
        bind(IConnectionInfoProvider.class).toInstance(fRecords);
        bind(IWSSecurityPolicyProvider.class).toInstance(fRecords);
        bind(IIntegrationInfoResolver.class).to(HostIntegrationInfoResolver.class);
        bind(ISysAttachmentWrapper.class).to(HostAttachments.class);
        bind(IPFScriptEvaluator.class).to(HostScriptEvaluator.class);
        bind(IJdbcExecutionWrapper.class).to(HostJdbcExecutionWrapper.class);
        bind(ISshExecutionWrapper.class).to(HostSshExecutionWrapper.class);
        bind(ISftpExecutionWrapper.class).to(HostSftpExecutionWrapper.class);
        bind(IScpExecutionWrapper.class).to(HostScpExecutionWrapper.class);
        bind(IPowershellExecutionWrapper.class).to(HostPowerShellExecutionWrapper.class);
        bind(IDelayInvoker.class).to(HostDelayInvoker.class);
    }

    public synchronized Injector injector() {
        if (fInjector == null) {
            fInjector = Guice.createInjector(this);
        }
        return fInjector;
    }

    public void register(LocalHost host) {
        fHosts.put(host.environment(), host);
    }

    public LocalHost host(Environment environment) {
        return fHosts.get(environment);
    }
}
