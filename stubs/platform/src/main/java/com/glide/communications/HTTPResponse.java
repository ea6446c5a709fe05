// Stand-in for the platform's HTTP response (com.glide.communications); reads a commons-httpclient 3.1 method.
package com.glide.communications;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;

/**
 * The response of an executed commons-httpclient method. The connection stays open until the
 * body has been read (getBody, or getBodyAsStream to its end or closed).
 */
public class HTTPResponse implements IHTTPResponse {

    private final HttpMethod fMethod;
    private String fBody;

    HTTPResponse(HttpMethod method) {
        fMethod = method;
    }

    @Override
    public int getStatusCode() {
        return fMethod.getStatusCode();
    }

    @Override
    public int getErrorCode() {
        return getStatusCode() < 400 ? 0 : getStatusCode();
    }

    @Override
    public String getErrorMessage() {
        return getStatusCode() < 400 ? null : fMethod.getStatusText();
    }

    @Override
    public List<IHTTPHeader> getAllHeaders() {
        List<IHTTPHeader> headers = new ArrayList<>();
        for (Header header : fMethod.getResponseHeaders()) {
            headers.add(new ResponseHeader(header.getName(), header.getValue()));
        }
        return headers;
    }

    @Override
    public String getHeader(String name) {
        Header header = fMethod.getResponseHeader(name);
        return header == null ? null : header.getValue();
    }

    /**
     * Reads the body once (charset from Content-Type, else ISO-8859-1) and keeps it.
     */
    @Override
    public String getBody() throws IOException {
        if (fBody == null) {
            try (InputStream in = fMethod.getResponseBodyAsStream()) {
                if (in != null) {
                    fBody = new String(in.readAllBytes(), ((HttpMethodBase) fMethod).getResponseCharSet());
                }
            }
        }
        return fBody;
    }

    @Override
    public InputStream getBodyAsStream() throws IOException {
        return fMethod.getResponseBodyAsStream();
    }

    @Override
    public long getResponseLength() {
        return ((HttpMethodBase) fMethod).getResponseContentLength();
    }

    @Override
    public HttpMethod getHttpMethod() {
        return fMethod;
    }

    private static class ResponseHeader implements IHTTPHeader {

        private final String fName;
        private final String fValue;

        ResponseHeader(String name, String value) {
            fName = name;
            fValue = value;
        }

        @Override
        public String getName() {
            return fName;
        }

        @Override
        public String getValue() {
            return fValue;
        }

        /**
         * @return "Name: value"
         */
        @Override
        public String toString() {
            return fName + ": " + fValue;
        }
    }
}
