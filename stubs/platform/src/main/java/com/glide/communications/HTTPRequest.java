// Stand-in for the platform's outbound HTTP request (com.glide.communications); sends through commons-httpclient 3.1.
package com.glide.communications;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * An HTTP request to one URL with headers and query parameters. Each send makes one attempt (no
 * silent retries). A transport failure gives a null response and sets getError() to -1 and
 * getErrorMessage() to the exception's toString() (class name and message).
 */
public class HTTPRequest {

    private static final int CONNECT_TIMEOUT_MS = 30000;

    private final String fURL;
    private final List<Header> fHeaders = new ArrayList<>();
    private final List<String> fParameters = new ArrayList<>();
    private int fContentLength = -1;
    private int fError;
    private String fErrorMessage;

    public HTTPRequest(String url) {
        fURL = url;
    }

    public HTTPRequest(URL url) {
        this(url.toString());
    }

    public String getURL() {
        return fURL;
    }

    /**
     * @return the URL with the parameters appended as given ("?" or "&" then "name=value&...")
     */
    public String getURLWithParams() {
        if (fParameters.isEmpty()) {
            return fURL;
        }
        return fURL + (fURL.contains("?") ? "&" : "?") + String.join("&", fParameters);
    }

    /**
     * Adds a request header; repeated names are all sent.
     */
    public void addHeader(String name, String value) {
        fHeaders.add(new Header(name, value));
    }

    /**
     * Adds a query parameter; name and value are taken as already encoded.
     */
    public void addParameter(String name, String value) {
        fParameters.add(name + "=" + value);
    }

    /**
     * Sent as the Content-Length header of requests with a body.
     */
    public void setContentLength(int length) {
        fContentLength = length;
    }

    /**
     * @return 0 after a send that got a response, -1 after a transport failure
     */
    public int getError() {
        return fError;
    }

    /**
     * @return the failure of the last send (exception class and message), or null
     */
    public String getErrorMessage() {
        return fErrorMessage;
    }

    public HTTPResponse get() {
        return send(new GetMethod(getURLWithParams()));
    }

    public HTTPResponse post(String body) {
        return send(withBody(new PostMethod(getURLWithParams()), body));
    }

    public HTTPResponse put(String body) {
        return send(withBody(new PutMethod(getURLWithParams()), body));
    }

    public HTTPResponse patch(String body) {
        return send(withBody(new PatchMethod(getURLWithParams()), body));
    }

    public HTTPResponse delete(String body) {
        return send(withBody(new DeleteMethod(getURLWithParams()), body));
    }

    /**
     * Executes the method with this request's headers, one attempt and a connect timeout. The
     * connection is closed once the response body has been read.
     *
     * @return the response, or null on a transport failure (see getError, getErrorMessage)
     */
    protected HTTPResponse send(HttpMethod method) {
        for (Header header : fHeaders) {
            method.addRequestHeader(header.getName(), header.getValue());
        }
        if (fContentLength >= 0 && method instanceof EntityEnclosingMethod) {
            method.setRequestHeader("Content-Length", String.valueOf(fContentLength));
        }
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
        HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
        client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECT_TIMEOUT_MS);
        fError = 0;
        fErrorMessage = null;
        try {
            client.executeMethod(method);
            return new HTTPResponse(method);
        } catch (IOException e) {
            method.releaseConnection();
            fError = -1;
            fErrorMessage = e.toString();
            return null;
        }
    }

    /**
     * Attaches the body as UTF-8 text with no content type of its own (a Content-Type header
     * added to the request applies); null sends an empty body.
     */
    private static EntityEnclosingMethod withBody(EntityEnclosingMethod method, String body) {
        try {
            method.setRequestEntity(new StringRequestEntity(body == null ? "" : body, null, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return method;
    }
}
