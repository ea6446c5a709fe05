// Stand-in for the host's integration info resolver: a connection runs on GLIDE, or on the local
// MID host when it says use_mid.
package com.draritra.process_flow.host;

import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.integration.IIntegrationInfoResolver;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.model.Environment;
import com.google.inject.Inject;

public class HostIntegrationInfoResolver implements IIntegrationInfoResolver {

    private final HostRecords fRecords;

    @Inject
    HostIntegrationInfoResolver(HostRecords records) {
        fRecords = records;
    }

    /**
     * @return null when no connection has that alias
     */
    @Override
    public IntegrationInfo getIntegrationInfo(String connectionAliasSysId) {
        IConnectionInfo connectionInfo = fRecords.getConnectionInfo(connectionAliasSysId);
        return connectionInfo == null ? null : getIntegrationInfo(connectionInfo);
    }

    @Override
    public IntegrationInfo getIntegrationInfo(IConnectionInfo connectionInfo) {
        return new IntegrationInfo(connectionInfo, connectionInfo.isMidEnabled()
            ? new PAEnvironment(Environment.MID, LocalHost.MID_NAME) : new PAEnvironment(Environment.GLIDE));
    }
}
