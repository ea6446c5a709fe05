/*
 * Sends request bodies through the platform HTTPRequest: multipart parts, an attachment request
 * entity, or a URL-encoded form string. Each public method maps a lowercase method name to an
 * Apache Commons HttpClient method aimed at the request URL with its parameters. It then attaches
 * the body with an explicit Content-Length header and hands the method to send, which returns the
 * response.
 */
package com.draritra.process_flow.operation;

import com.glide.communications.DeleteMethod;
import com.glide.communications.HTTPRequest;
import com.glide.communications.HTTPResponse;
import com.glide.communications.IHTTPResponse;
import com.glide.communications.PatchMethod;
import com.draritra.process_flow.exception.OpException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class FlowHTTPRequest extends HTTPRequest {
	
	public FlowHTTPRequest(String httpURL) {
		super(httpURL);
	}
	
	public FlowHTTPRequest(URL httpURL) {
		super(httpURL);
	}
	
	/**
	 * The Content-Length header is taken from the entity itself before the entity is attached, so
	 * the header and the body agree.
	 */
	private void setRequestContent(EntityEnclosingMethod m, RequestEntity content) {
		m.setRequestHeader("Content-Length", String.valueOf(content.getContentLength()));
		m.setRequestEntity(content);
	}

	public HTTPResponse performExecuteMethod(String httpMethod, Part[] contentParts) throws OpException {

		// Only names matched in getHttpMethod produce a method; any other name yields null.
		EntityEnclosingMethod m = (EntityEnclosingMethod)getHttpMethod(httpMethod);
		// The multipart body is built from the given parts together with the HTTP method's own
		// parameters.
		setRequestContent(m, new MultipartRequestEntity(contentParts, m.getParams()));
		return send(m);
	}

	public HTTPResponse performExecuteMethod(String httpMethod, AttachmentRequestEntity requestEntity) throws OpException {		
		EntityEnclosingMethod m = (EntityEnclosingMethod)getHttpMethod(httpMethod);
		setRequestContent(m, requestEntity);
		return send(m);
	}
	
	private HttpMethod getHttpMethod(String httpMethodString) throws OpException {
		HttpMethod o = null;
        // Matching is case-sensitive and covers post, put, patch and delete only; for example,
        // POST falls to default and the method is null.
        switch (httpMethodString) {
            case "post":
                // Every branch targets the same URL, including its query parameters, from
                // getURLWithParams.
                o = new PostMethod(getURLWithParams());
                break;
            case "put":
                o = new PutMethod(getURLWithParams());
                break;
            case "patch":
                o = new PatchMethod(getURLWithParams());
                break;
            case "delete":
                o = new DeleteMethod(getURLWithParams());
                break;
		default:
			break;
        }

		return o;
	}
	
	public IHTTPResponse performExecuteMethodForFormURLEncoded(String httpMethod, String formUrlEncodedContent)
			throws OpException, UnsupportedEncodingException {
		// Length is measured in UTF-8 bytes, matching the charset of the entity below; for
		// example, é counts as 2 bytes, not 1.
		setContentLength(formUrlEncodedContent.getBytes(StandardCharsets.UTF_8).length);
		EntityEnclosingMethod m = (EntityEnclosingMethod) getHttpMethod(httpMethod);
		setRequestContent(m, new StringRequestEntity(formUrlEncodedContent, "application/x-www-form-urlencoded", "UTF-8"));
		return send(m);
	}

}
