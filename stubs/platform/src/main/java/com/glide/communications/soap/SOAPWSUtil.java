// Stand-in for the platform's WS-Security helper (com.glide.communications.soap); applies a policy with wss4j.
package com.glide.communications.soap;

import com.draritra.commons.outbound.ws.WSSecurityPolicy;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecTimestamp;
import org.apache.wss4j.dom.message.WSSecUsernameToken;
import org.w3c.dom.Document;

/**
 * Adds WS-Security to a SOAP envelope.
 */
public class SOAPWSUtil {

    /**
     * Inserts a wsse:Security header holding the policy's UsernameToken and, when the policy has a
     * time to live, a wsu:Timestamp. The document (a namespace-aware SOAP envelope) is changed in
     * place.
     */
    public static void applyWSPolicy(Document document, WSSecurityPolicy policy) throws WSSecurityException {
        WSSecHeader securityHeader = new WSSecHeader(document);
        securityHeader.insertSecurityHeader();

        WSSecUsernameToken usernameToken = new WSSecUsernameToken(securityHeader);
        usernameToken.setPasswordType(toPasswordTypeURI(policy.getPasswordType()));
        usernameToken.setUserInfo(policy.getUsername(), policy.getPassword());
        usernameToken.build();

        if (policy.getTimeToLive() > 0) {
            WSSecTimestamp timestamp = new WSSecTimestamp(securityHeader);
            timestamp.setTimeToLive(policy.getTimeToLive());
            timestamp.build();
        }
    }

    /**
     * PasswordDigest and PasswordNone as named; anything else is PasswordText.
     */
    private static String toPasswordTypeURI(String passwordType) {
        if (WSConstants.PW_DIGEST.equals(passwordType)) {
            return WSConstants.PASSWORD_DIGEST;
        }
        if (WSConstants.PW_NONE.equals(passwordType)) {
            return null;
        }
        return WSConstants.PASSWORD_TEXT;
    }
}
