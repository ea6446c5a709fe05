// Stand-in for the shared library's WS-Security policy lookup (com.draritra.commons.outbound.ws); the host binds an implementation.
package com.draritra.commons.outbound.ws;

/**
 * Looks up outbound WS-Security policies by id.
 */
public interface IWSSecurityPolicyProvider {

    /**
     * Whether lookups check the caller's access to the policy.
     */
    void setCheckACL(boolean checkACL);

    /**
     * @throws WSPolicyException when no policy has that id
     */
    WSSecurityPolicy getProfileByID(String policyId) throws WSPolicyException;
}
