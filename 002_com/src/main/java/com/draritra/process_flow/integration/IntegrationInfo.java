package com.draritra.process_flow.integration;

import com.glide.util.StringUtil;
import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.process_flow.engine.environment.PAEnvironment;

import java.util.Arrays;

/**
 * Pairs connection info with an optional environment. Either may be null after the no-argument
 * constructor.
 */
public class IntegrationInfo {
    private IConnectionInfo fConnectionInfo;
    private PAEnvironment fPAEnvironment;

    public IntegrationInfo() {}

    public IntegrationInfo(IConnectionInfo connInfo) {
        fConnectionInfo = connInfo;
    }

    public IntegrationInfo(IConnectionInfo connInfo, PAEnvironment newEnvironment) {
        fConnectionInfo = connInfo;
        fPAEnvironment = newEnvironment;
    }

    /**
     * Requires connection info to be set, or this throws a NullPointerException.
     */
    public boolean mustRunOnMid() {
        return (fConnectionInfo.isMidEnabled());
    }

    public IConnectionInfo getConnectionInfo() {
        return fConnectionInfo;
    }

    /**
     * Takes the concrete ConnectionInfo although the field and getter use the interface.
     */
    public void setConnectionInfo(ConnectionInfo connInfo) {
        fConnectionInfo = connInfo;
    }

    public PAEnvironment getPAEnvironment() {
        return fPAEnvironment;
    }

    public void setPAEnvironment(PAEnvironment paEnvironment) {
        fPAEnvironment = paEnvironment;
    }

    // Builds a key for cached MID-selection values at the level of the {app, capabilities, host} triplet,
    // so that different connection aliases mapping to the same MIDs can share the cached selection.
    public String buildMIDSelectionHash() {
        String appString = fConnectionInfo.getApplication();
        String capString = fConnectionInfo.getCapabilities();
        if (StringUtil.notNil(capString))
        {
            // Strip the opening and closing markers of the coded array (two characters on each side),
            // then split on "," and sort so that the order of the capabilities is ignored.
            if (capString.length() > 4)
            {
                // For example, a 9-character value keeps characters 2 through 6. Values of 4
                // characters or fewer are split as they are.
                capString = capString.substring(2, capString.length() - 2);
            }
            String[] capArray = capString.split(",");
            // Natural String order, so "b,a" and "a,b" both yield "a,b".
            Arrays.sort(capArray);
            capString = String.join(",", capArray);
        }

        String host = fConnectionInfo.getHost();

        // Parts are joined with no separator, and a null part becomes the text "null".
        return appString + capString + host;
    }
}
