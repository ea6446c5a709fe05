// Stand-in for the shared library's credentials lookup (com.draritra.automation_common.integration.creds); the host implements it.
package com.draritra.automation_common.integration.creds;

/**
 * Looks up stored credentials.
 */
public interface ICredentialsProvider {

    /**
     * @return the credential of that credential alias, or null
     */
    Credential getCredentialByAliasId(String aliasId);

    /**
     * @return the credential of that id, or null
     */
    Credential getCredentialByID(String id);
}
