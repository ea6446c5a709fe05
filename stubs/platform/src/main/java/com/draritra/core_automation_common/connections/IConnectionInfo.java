// Stand-in for the shared library's connection record view (com.draritra.core_automation_common.connections).
package com.draritra.core_automation_common.connections;

import com.draritra.automation_common.integration.creds.Credential;

import java.util.Map;

/**
 * A connection: its data fields as text, its credential, and extended attributes.
 */
public interface IConnectionInfo {

    boolean isMidEnabled();

    String getHost();

    int getPort();

    String getApplication();

    String getCapabilities();

    String getAttribute(String name);

    Map<String, Object> getDataMap();

    Map<String, String> getExtendedAttributes();

    Credential getCredential();

    String getCredentialSysId();
}
