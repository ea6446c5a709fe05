/*
 * Resolves integration info from a connection alias sys_id or from connection info already loaded.
 */
package com.draritra.process_flow.integration;

import com.draritra.core_automation_common.connections.IConnectionInfo;

public interface IIntegrationInfoResolver {
    IntegrationInfo getIntegrationInfo(String connectionAliasSysId);

    IntegrationInfo getIntegrationInfo(IConnectionInfo connectionInfo);
}
