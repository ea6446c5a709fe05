// Stand-in for the shared library's credential record (com.draritra.automation_common.integration.creds); a value built by the host.
package com.draritra.automation_common.integration.creds;

import java.util.HashMap;
import java.util.Map;

/**
 * A stored credential: id, type, user name and password, the token sent in an Authorization
 * header, and further attributes (e.g. "sys_id", "tag").
 */
public class Credential {

    private final String fID;
    private final CredentialType fType;
    private final String fUsername;
    private final String fPassword;
    private final String fHTTPAuthToken;
    private final Map<String, String> fAttributes;

    /**
     * Built by the host's credentials provider (the flow operations only read credentials).
     *
     * @param httpAuthToken for BASIC_AUTH base64("user:password"), for OAUTH2 the access token
     * @param attributes    may be null
     */
    public Credential(String id, CredentialType type, String username, String password, String httpAuthToken,
            Map<String, String> attributes) {
        fID = id;
        fType = type;
        fUsername = username;
        fPassword = password;
        fHTTPAuthToken = httpAuthToken;
        fAttributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
    }

    public String getID() {
        return fID;
    }

    public CredentialType getType() {
        return fType;
    }

    public String getHTTPAuthToken() {
        return fHTTPAuthToken;
    }

    /**
     * @return the attribute, or null
     */
    public String getAttribute(String name) {
        return fAttributes.get(name);
    }

    public String getUsername() {
        return fUsername;
    }

    public String getPassword() {
        return fPassword;
    }
}
