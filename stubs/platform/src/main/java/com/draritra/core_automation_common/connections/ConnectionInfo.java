// Stand-in for the shared library's connection record (com.draritra.core_automation_common.connections); reads a data map.
package com.draritra.core_automation_common.connections;

import com.draritra.automation_common.integration.creds.Credential;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A connection read from its data map: "host", "port", "use_mid", "application", "capabilities",
 * "credential" (the credential id), and any other field (e.g. "connection_url", "sys_id"). In
 * JSON it is the data map and the extended attributes; the Credential object is not written, so
 * a read-back connection has none and callers fall back to the credential id.
 */
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE)
public class ConnectionInfo implements IConnectionInfo {

    @JsonProperty("data")
    private final Map<String, String> fData;
    @JsonProperty("extended_attributes")
    private final Map<String, String> fExtendedAttributes;
    private final Credential fCredential;

    /**
     * @param data               the connection fields (copied; null values allowed)
     * @param credential         may be null
     * @param extendedAttributes may be null
     */
    public ConnectionInfo(Map<String, String> data, Credential credential, Map<String, String> extendedAttributes) {
        fData = data == null ? new HashMap<>() : new HashMap<>(data);
        fCredential = credential;
        fExtendedAttributes = extendedAttributes == null ? new HashMap<>() : new HashMap<>(extendedAttributes);
    }

    @JsonCreator
    private static ConnectionInfo fromJson(@JsonProperty("data") Map<String, String> data,
            @JsonProperty("extended_attributes") Map<String, String> extendedAttributes) {
        return new ConnectionInfo(data, null, extendedAttributes);
    }

    /**
     * @return true when "use_mid" is "true" (any case)
     */
    @Override
    public boolean isMidEnabled() {
        return Boolean.parseBoolean(fData.get("use_mid"));
    }

    @Override
    public String getHost() {
        return fData.get("host");
    }

    /**
     * @return "port" as a number, 0 when absent or not a number
     */
    @Override
    public int getPort() {
        return NumberUtils.toInt(fData.get("port"));
    }

    @Override
    public String getApplication() {
        return fData.get("application");
    }

    @Override
    public String getCapabilities() {
        return fData.get("capabilities");
    }

    /**
     * @return the data field of that name, or null
     */
    @Override
    public String getAttribute(String name) {
        return fData.get(name);
    }

    /**
     * @return the data fields (String values), read-only
     */
    @Override
    public Map<String, Object> getDataMap() {
        return Collections.unmodifiableMap(fData);
    }

    @Override
    public Map<String, String> getExtendedAttributes() {
        return Collections.unmodifiableMap(fExtendedAttributes);
    }

    @Override
    public Credential getCredential() {
        return fCredential;
    }

    /**
     * @return the "credential" data field
     */
    @Override
    public String getCredentialSysId() {
        return fData.get("credential");
    }
}
