/*
 * Static helpers that turn a connection alias, given as a record or as a sys_id string, into
 * integration info, connection info or credentials, and that build connection data maps for
 * operations using inline connections. Every alias lookup goes through getAliasId, so a record and
 * its sys_id string resolve the same way. A missing resolver or an unresolved alias raises
 * OpException on the integration-info path but RuntimeException on the connection-info path.
 * Inline connection maps start from host, use_mid, application and capabilities, followed by any
 * operation-specific input names.
 */
package com.draritra.process_flow.integration;

import com.glide.util.IGlideRecord;
import com.glide.util.StringUtil;
import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.creds.ICredentialsProvider;
import com.draritra.commons.credentials.CredentialsProviderFactory;
import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfoProvider;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.InVal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegrationDataUtil {
	
    private static final String UNABLE_TO_RESOLVE_DEPENDENCY = "Unrecoverable error: Unable to resolve instance of Integration/Connection info resolver";
    private static final String UNABLE_TO_LOAD_CONNECTION = "Unable to load connection with alias ID: ";

    /**
     * Fails fast when no resolver was supplied, and again when the alias resolves to nothing,
     * putting the alias id into the message.
     */
    public static IntegrationInfo retrieveUsingAlias(IIntegrationInfoResolver provider, Object connAlias) throws OpException {

        if (provider == null) throw new OpException(UNABLE_TO_RESOLVE_DEPENDENCY);

        String aliasId = getAliasId(connAlias);
        IntegrationInfo integrationInfo = provider.getIntegrationInfo(aliasId);

        if (integrationInfo == null) throw new OpException(UNABLE_TO_LOAD_CONNECTION + aliasId);

        return integrationInfo;
    }
    /**
     * Unlike retrieveUsingAlias, a null result from the resolver is returned to the caller rather
     * than raised.
     */
    public static IntegrationInfo retrieveUsingConnection(IIntegrationInfoResolver provider, IConnectionInfo connInfo) throws OpException {

        if (provider == null) throw new OpException(UNABLE_TO_RESOLVE_DEPENDENCY);

        return provider.getIntegrationInfo(connInfo);
    }
    
    /**
     * Same checks as retrieveUsingAlias, but with unchecked exceptions, so callers need no throws
     * clause.
     */
    public static IConnectionInfo retrieveConnectionUsingAlias(IConnectionInfoProvider provider, Object connAlias) {

        if (provider == null) throw new RuntimeException(UNABLE_TO_RESOLVE_DEPENDENCY);

        String aliasId = getAliasId(connAlias);
        IConnectionInfo connectionInfo = provider.getConnectionInfo(aliasId);

        if (connectionInfo == null) throw new RuntimeException(UNABLE_TO_LOAD_CONNECTION + aliasId);
        
        return connectionInfo;
    }

    /**
     * A record yields its sys_id field; any other value is cast to String, so null passes through
     * as null and a value that is neither a record nor a string throws ClassCastException.
     */
    private static String getAliasId(Object connAlias) {
        if (connAlias instanceof IGlideRecord) return ((IGlideRecord) connAlias).getValue("sys_id");
        return (String) connAlias;
    }

    public static Credential retrieveCredentialsUsingAlias(Object alias) {

        ICredentialsProvider credentialsProvider = CredentialsProviderFactory.getCredentialsProvider();

        String sysAliasId = getAliasId(alias);
        // When StringUtil.nil reports the id as blank, no lookup is made and null is returned.
        if (StringUtil.nil(sysAliasId)) return null;

        return credentialsProvider.getCredentialByAliasId(sysAliasId);
    }

    public static Credential retrieveCredentialsUsingConnection(IConnectionInfo connectionInfo) {

        ICredentialsProvider credentialsProvider = CredentialsProviderFactory.getCredentialsProvider();

        Credential cred = connectionInfo.getCredential();   // preferred credential
        if (cred == null) {                                 // fall back to the credential id from the connection payload
            String credSysId = connectionInfo.getCredentialSysId();
            cred = credentialsProvider.getCredentialByID(credSysId);
        }
        return cred;
    }

    /**
     *  For use by operations which support inline connections
     * @param additionalConnectionInputs - list of op-specific connection input names
     * @param op
     * @return connection info look alike object
     */
    public static IConnectionInfo buildConnectionInfo(List<String> additionalConnectionInputs, Operation op) {
        // The connection info is built from the data map alone; the other two constructor
        // arguments are passed as null.
        return new ConnectionInfo(buildConnectionDataMap(additionalConnectionInputs, op), null, null);
    }

    public static Map<String,String> buildConnectionDataMap(List<String> additionalConnectionInputs, Operation op) {

        List<String> connectionInputs = getInlineConnectionInputNames(additionalConnectionInputs);
        Map<String, String> dataMap = new HashMap<>();

        // Inputs the operation does not define are left out of the map rather than stored as null;
        // for example, with no additional names and only host defined on the operation, the map
        // holds just host.
        connectionInputs.forEach((String inputName) -> {
            InVal input = op.input(inputName);
            if (input != null) dataMap.put(inputName, input.displayValue());
        });
        return dataMap;
    }

    /**
     *  For use by tasks for which an operation input is not provided
     * @return map containing null "host", "application" and "capabilities" entries, and a "true" "use_mid" entry
     */
    public static Map<String,String> buildConnectionDataMap() {

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("host", null);
        // Unlike the operation-based overload, all four keys are present here, even those whose
        // value is null.
        dataMap.put("use_mid",  "true");
        dataMap.put("application", null);
        dataMap.put("capabilities", null);
        return dataMap;
    }
    
   private static List<String> getInlineConnectionInputNames(List<String> additionalConnectionInputs) {

        List<String> connectionInputs = new ArrayList<>();

        connectionInputs.add("host");
        connectionInputs.add("use_mid");
        connectionInputs.add("application");
        connectionInputs.add("capabilities");

        // Additional names are appended after the four defaults; a repeated name only overwrites
        // the same map key later.
        if (additionalConnectionInputs != null) connectionInputs.addAll(additionalConnectionInputs);

        return connectionInputs;
    }
}
