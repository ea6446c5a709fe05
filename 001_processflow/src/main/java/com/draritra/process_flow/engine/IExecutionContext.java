/*
 * Services an operation reaches during a run: logging, usage metrics, scoping, plan identity, the
 * current environment, engine config and the routing table. It also offers lookup of other
 * instances by type and registration of resources to close.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.outbound_tracking.IUsageMetricsTracker;

import java.util.List;

public interface IExecutionContext {
    
    IPFLogger logger();

    IUsageMetricsTracker usageMetricsTracker();

    IPFScopeProvider scoper();

    String planId();

    String planName();

    PAEnvironment currentEnvironment();
    
    EngineConfig engineConfig();

    String rootContextId();

    List<String> routingTable();

    <T> T getInstance(Class<T> type);

    void registerCloseable(AutoCloseable source);
        
}
