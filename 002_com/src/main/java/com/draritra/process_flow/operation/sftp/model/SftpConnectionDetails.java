/*
 * Holds the host, port and credential settings for an SFTP connection and turns them into a
 * ConfigParameters map. The host and credential-id setters throw OpException on bad input, while
 * the port setter never throws and falls back to "22". getConfigParameters reads whatever the
 * setters stored and does not re-check it.
 */
package com.draritra.process_flow.operation.sftp.model;

import com.glide.util.StringUtil;
import com.draritra.commons.ConfigParameters;
import com.draritra.commons.networks.IPAddressV4;
import com.draritra.process_flow.exception.OpException;

public class SftpConnectionDetails
{
    private static final String HOST_MISSING = "Host value is empty";
    private static final String CREDENTIALS_MISSING = "Credentials are missing";
    private static final String HOST_INVALID = "Host value is invalid";
    private static final String DEFAULT_PORT = "22";
    private String fHost;
    private String fPort;
    private String fCredTag;
    private String fCredId;

    public String getHost()
    {
        return fHost;
    }

    public void setHost(String host) throws OpException
    {
        if (StringUtil.isWhiteSpace(host))
        {
            throw new OpException(HOST_MISSING);
        }

        // A null from IPAddressV4.get counts as an invalid host; the exception is thrown before
        // assignment, so the previous host value is kept.
        if (IPAddressV4.get(host) == null)
        {
            throw new OpException(HOST_INVALID);
        }
        this.fHost = host;
    }

    public String getPort()
    {
        return fPort;
    }

    /**
     * An invalid port is replaced with the default instead of being rejected. For example, "2222"
     * is kept, while "0", "70000", "abc" or a blank value all become "22".
     */
    public void setPort(String port)
    {
        if (!isPortValid(port))
        {
            this.fPort = DEFAULT_PORT;
        }
        else
        {
            this.fPort = port;
        }
    }

    /**
     * Valid means a non-blank string that Integer.parseInt accepts and that lies in 1..65535.
     * Surrounding spaces also fail: " 22" makes parseInt throw NumberFormatException, which
     * returns false.
     */
    private boolean isPortValid(String port)
    {
        if (StringUtil.isWhiteSpace(port))
        {
            return false;
        }
        try
        {
            int portValue = Integer.parseInt(port);
            if (portValue < 1 || portValue > 65535)
            {
                return false;
            }
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        return true;
    }

    public String getCredTag()
    {
        return fCredTag;
    }

    public void setCredTag(String cred_tag)
    {
        this.fCredTag = cred_tag;
    }

    public String getCredId()
    {
        return fCredId;
    }

    public void setCredId(String cred_id) throws OpException
    {
        if (StringUtil.isWhiteSpace(cred_id))
        {
            throw new OpException(CREDENTIALS_MISSING);

        }
        this.fCredId = cred_id;
    }

    /**
     * Fields that were never set are passed through as null; only the credential tag is skipped
     * when null. The credential id is written under both "credentials" and "fixed_credential_id".
     */
    public ConfigParameters getConfigParameters()
    {
        ConfigParameters params = new ConfigParameters();
        params.put("source", fHost);
        params.put("port", fPort);
        if (fCredTag != null)
        {
            params.put("credential_tag", fCredTag);
        }
        params.put("credentials", fCredId);
        params.put("fixed_credential_id", fCredId);
        return params;
    }
}
