// Stand-in for the platform's outbound usage tracking constants (com.glide.outbound_tracking); only the request types.
package com.glide.outbound_tracking;

/**
 * Constants of outbound usage records.
 */
public class OutboundUsageAnalyticsConstants {

    /**
     * The kind of outbound request an operation makes.
     */
    public enum RequestType {
        REST, SOAP, SFTP, SSH, POWERSHELL, JDBC, FEATURE
    }
}
