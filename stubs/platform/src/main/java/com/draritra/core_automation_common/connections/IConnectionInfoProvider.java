// Stand-in for the shared library's connection lookup (com.draritra.core_automation_common.connections); the host binds an implementation.
package com.draritra.core_automation_common.connections;

/**
 * Looks up connections by connection alias.
 */
public interface IConnectionInfoProvider {

    /**
     * @return the connection of that alias, or null
     */
    IConnectionInfo getConnectionInfo(String aliasId);
}
