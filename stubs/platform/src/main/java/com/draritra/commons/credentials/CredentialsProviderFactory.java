// Stand-in for the shared library's credentials provider lookup (com.draritra.commons.credentials); the host installs the provider.
package com.draritra.commons.credentials;

import com.draritra.automation_common.integration.creds.ICredentialsProvider;

/**
 * Holds the credentials provider the host installs at start.
 */
public class CredentialsProviderFactory {

    private static volatile ICredentialsProvider fProvider;

    /**
     * Called by the host at start (not by the flow operations).
     */
    public static void setCredentialsProvider(ICredentialsProvider provider) {
        fProvider = provider;
    }

    /**
     * @return the installed provider, or null before the host installs one
     */
    public static ICredentialsProvider getCredentialsProvider() {
        return fProvider;
    }
}
