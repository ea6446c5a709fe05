// Stand-in for the shared library's outbound WS-Security policy (com.draritra.commons.outbound.ws); a UsernameToken policy.
package com.draritra.commons.outbound.ws;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An outbound WS-Security policy: a UsernameToken and an optional Timestamp. Built by the host,
 * directly or from JSON with these property names.
 */
public class WSSecurityPolicy {

    private final String fUsername;
    private final String fPassword;
    private final String fPasswordType;
    private final int fTimeToLive;

    /**
     * @param passwordType "PasswordText", "PasswordDigest" or "PasswordNone" (null is text)
     * @param timeToLive   seconds of the added Timestamp; 0 adds none
     */
    @JsonCreator
    public WSSecurityPolicy(@JsonProperty("username") String username, @JsonProperty("password") String password,
            @JsonProperty("passwordType") String passwordType, @JsonProperty("timeToLive") int timeToLive) {
        fUsername = username;
        fPassword = password;
        fPasswordType = passwordType;
        fTimeToLive = timeToLive;
    }

    public String getUsername() {
        return fUsername;
    }

    public String getPassword() {
        return fPassword;
    }

    public String getPasswordType() {
        return fPasswordType;
    }

    public int getTimeToLive() {
        return fTimeToLive;
    }
}
