// Stand-in for the platform's HTTP response view (com.glide.communications).
package com.glide.communications;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.HttpMethod;

/**
 * The response to one HTTP request.
 */
public interface IHTTPResponse {

    int getStatusCode();

    /**
     * @return 0 below status 400, else the status
     */
    int getErrorCode();

    /**
     * @return null below status 400, else the status text
     */
    String getErrorMessage();

    /**
     * @return every response header, in the order received
     */
    List<IHTTPHeader> getAllHeaders();

    /**
     * @return the value of the named header (name case-insensitive), or null
     */
    String getHeader(String name);

    /**
     * @return the body decoded with the response charset, or null when there is none
     */
    String getBody() throws IOException;

    /**
     * @return the body as received (not decompressed), or null when there is none
     */
    InputStream getBodyAsStream() throws IOException;

    /**
     * @return the Content-Length, or -1 when unknown
     */
    long getResponseLength();

    HttpMethod getHttpMethod();
}
