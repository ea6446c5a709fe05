// Stand-in for the host's Guice module: binds the host services the engine and the operations
// look up, on top of PAModule's defaults, and keeps the GLIDE and MID LocalHosts of this process.
package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.environment.IPAEnvironmentChecker;
import com.draritra.process_flow.engine.environment.IPAEnvironmentShifter;
import com.draritra.process_flow.engine.environment.PAModule;
import com.draritra.process_flow.engine.serialization.ConverterFactory;
import com.draritra.process_flow.model.Environment;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.EnumMap;
import java.util.Map;

public class HostModule extends PAModule {

    private final Map<Environment, LocalHost> fHosts = new EnumMap<>(Environment.class);
    private Injector fInjector;

    @Override
    public Class<? extends IPAEnvironmentChecker> environmentCheckerImpl() {
        return HostEnvironmentChecker.class;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(HostModule.class).toInstance(this);
        bind(IPAEnvironmentShifter.class).to(HostEnvironmentShifter.class);
        ConverterFactory.setPassword2EncryptionUtil(new HostPassword2EncryptionUtil());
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
