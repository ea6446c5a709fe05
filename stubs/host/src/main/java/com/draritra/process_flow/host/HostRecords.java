// Stand-in for the host's connection, credential and WS-Security policy records: read from one JSON
// file the host is given.
package com.draritra.process_flow.host;

import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.creds.CredentialType;
import com.draritra.automation_common.integration.creds.ICredentialsProvider;
import com.draritra.commons.outbound.ws.IWSSecurityPolicyProvider;
import com.draritra.commons.outbound.ws.WSPolicyException;
import com.draritra.commons.outbound.ws.WSSecurityPolicy;
import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfoProvider;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The file holds three maps keyed by id:
 * <pre>
 * {"connections": {"alias1": {"connection_url": "http://127.0.0.1:8080", "host": "127.0.0.1", "use_mid": "false",
 *                             "credential": "cred1", "attributes": {"tenant": "acme"}}},
 *  "credentials": {"cred1": {"type": "basic_auth", "user_name": "alice", "password": "s3cret", "tag": "t1"}},
 *  "ws_policies": {"pol1": {"username": "alice", "password": "s3cret", "passwordType": "PasswordText", "timeToLive": 300}}}
 * </pre>
 * A connection's fields other than "attributes" are its data ("sys_id" is its id); it carries the
 * credential its "credential" field names. A credential's fields other than the type, user name,
 * password and token are its attributes ("sys_id" is its id). A basic credential's token is
 * base64 of "user:password"; an oauth2 one gives "token".
 */
public class HostRecords implements IConnectionInfoProvider, ICredentialsProvider, IWSSecurityPolicyProvider {

    private final Map<String, Map<String, Object>> fConnections;
    private final Map<String, Map<String, String>> fCredentials;
    private final Map<String, WSSecurityPolicy> fPolicies;
    private boolean fCheckACL = true;

    static class Records {
        public Map<String, Map<String, Object>> connections = new HashMap<>();
        public Map<String, Map<String, String>> credentials = new HashMap<>();
        public Map<String, WSSecurityPolicy> ws_policies = new HashMap<>();
    }

    /**
     * @param file the records file, or null for none
     */
    public HostRecords(Path file) {
        Records records = new Records();
        if (file != null) {
            try {
                records = new ObjectMapper().readValue(file.toFile(), new TypeReference<Records>() {});
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        fConnections = records.connections;
        fCredentials = records.credentials;
        fPolicies = records.ws_policies;
    }

    @Override
    @SuppressWarnings("unchecked")
    public IConnectionInfo getConnectionInfo(String aliasId) {
        Map<String, Object> record = aliasId == null ? null : fConnections.get(aliasId);
        if (record == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        record.forEach((name, value) -> {
            if (!"attributes".equals(name)) {
                data.put(name, value == null ? null : value.toString());
            }
        });
        data.putIfAbsent("sys_id", aliasId);
        return new ConnectionInfo(data, getCredentialByID(data.get("credential")), (Map<String, String>) record.get("attributes"));
    }

    @Override
    public Credential getCredentialByAliasId(String aliasId) {
        return getCredentialByID(aliasId);
    }

    @Override
    public Credential getCredentialByID(String id) {
        Map<String, String> record = id == null ? null : fCredentials.get(id);
        if (record == null) {
            return null;
        }
        Map<String, String> attributes = new HashMap<>(record);
        String user = attributes.remove("user_name");
        String password = attributes.remove("password");
        String token = attributes.remove("token");
        CredentialType type = "oauth2".equals(attributes.remove("type")) ? CredentialType.OAUTH2 : CredentialType.BASIC_AUTH;
        if (type == CredentialType.BASIC_AUTH) {
            token = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        }
        attributes.putIfAbsent("sys_id", id);
        return new Credential(id, type, user, password, token, attributes);
    }

    @Override
    public void setCheckACL(boolean checkACL) {
        fCheckACL = checkACL;
    }

    @Override
    public WSSecurityPolicy getProfileByID(String policyId) throws WSPolicyException {
        WSSecurityPolicy policy = policyId == null ? null : fPolicies.get(policyId);
        if (policy == null) {
            throw new WSPolicyException("No WS-Security policy with id " + policyId);
        }
        return policy;
    }
}
