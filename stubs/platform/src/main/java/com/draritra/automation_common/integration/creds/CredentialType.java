// Stand-in for the shared library's credential types (com.draritra.automation_common.integration.creds).
package com.draritra.automation_common.integration.creds;

/**
 * The kind of a credential, compared through its name.
 */
public enum CredentialType {
    BASIC_AUTH("basic_auth"),
    OAUTH2("oauth2");

    private final String fName;

    CredentialType(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }
}
