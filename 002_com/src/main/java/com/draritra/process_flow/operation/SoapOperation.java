/*
 * Sends a SOAP envelope as an HTTP POST through the shared HTTP operation flow. doRequest()
 * decrypts and parses the soap_envelope input, applies a WS-Security policy to the DOM when
 * ws_enabled is true, then serializes and posts it. processResponse() records status and headers
 * and reads the body as a stream or a string. The endpoint comes from the endpoint input for
 * inline connections, otherwise from the connection's URL, and retry conditions are evaluated with
 * the method fixed to post.
 */
package com.draritra.process_flow.operation;

import com.glide.communications.IHTTPResponse;
import com.glide.communications.soap.SOAPWSUtil;
import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.glide.util.BoundedIntProperty;
import com.glide.util.GlideProperty;
import com.glide.util.XMLUtil;
import com.google.common.collect.Lists;
import com.draritra.commons.outbound.ws.IWSSecurityPolicyProvider;
import com.draritra.commons.outbound.ws.WSPolicyException;
import com.draritra.commons.outbound.ws.WSSecurityPolicy;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;

public class SoapOperation extends AbstractHttpOperation {

	private static final String SOAP_ACTION = "soap_action";
	private static final String SOAP_ENDPOINT = "endpoint";
	private static final String INPUT_REQUEST_BODY = "soap_envelope";
	private static final String WS_CONFIGURED = "ws_enabled";
	private static final String OUTBOUND_WS_POLICY = "ws_security_outbound_policy";

	private static final String SOAP_REQUEST_ERROR_MSG = "Error encountered executing SOAP request";
	private static final String SOAP_REQUEST_PARSE_ERROR_MSG = "Error encountered while parsing SOAP request";
	private static final String SOAP_SECURITY_ERROR_MSG = "WSSecurityException: ";
	private static final String WS_ON_MID_MSG = "WS security is not supported on mid";

	private static final List<String> INPUT_PAYLOAD_WHITELIST = Lists.newArrayList("headers",
			INPUT_REQUEST_BODY);
	private static final List<String> OUTPUT_PAYLOAD_WHITELIST = Lists.newArrayList("response_headers",
			"response_body");
	private static final String RESPONSE_PAYLOAD_MAX_SIZE = "glide.pf.soap.response_payload_max_size";
	private static final String POST = "post";

	/**
	 * Bounded to 0..10240 with default 5120; getMaxResponseLength() multiplies by 1024, so the
	 * default limit is 5,242,880 and the largest 10,485,760.
	 */
	private GlideProperty fMaxResponsepayloadsize;

	public SoapOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
		fMaxResponsepayloadsize = new BoundedIntProperty(RESPONSE_PAYLOAD_MAX_SIZE, 5 * 1024, 0, 10 * 1024);
	}

	@Override
	protected void processResponse(IHTTPResponse httpResponse) throws IOException, OpException {
		statusCode().value(httpResponse.getStatusCode());
		responseHeaders().value(JSONUtil.mapToJsonString(convertHeadersToFriendlyFormat(httpResponse.getAllHeaders())));
		// Streaming is used only when the flag input is filled and true; an unset flag falls back
		// to reading the body as a string.
		if (isFilled(isStreaming()) && (Boolean) isStreaming().value()) {
			processResponseToStream(httpResponse);
		} else {
			processResponseToString(httpResponse);
		}
	}

	@Override
	protected String validateAndRetrieveEndPoint(IConnectionInfo connectionInfo) throws OpException {
		// Either source is validated the same way before it is used.
		String endpoint = inlineConnection() ? soapEndpoint().displayValue() : (String) connectionInfo.getDataMap().get("connection_url");
		validateEndPoint(endpoint);
		return endpoint;
	}

	@Override
	protected void applyDefaultHeaders() {
		fHttpRequest.addHeader("SOAPAction", soapAction().displayValue());
		fHttpRequest.addHeader("Content-Type", "text/xml; charset=utf-8");
	}

	@Override
	protected OutboundUsageAnalyticsConstants.RequestType getRequestType() {
		return OutboundUsageAnalyticsConstants.RequestType.SOAP;
	}

	@Override
	protected IHTTPResponse doRequest() throws OpException {
		String content = (String) content().decryptedValue();
		Document requestDocument = getRequestDocument(content);
		// Boolean.parseBoolean treats only a case-insensitive "true" as enabled; null or any other
		// text skips WS-Security.
		boolean wsEnabled = Boolean.parseBoolean(wsEnabled().displayValue());
		if (wsEnabled) {
			applyWSSSecurity(requestDocument);
		}
		// Serializing after security is applied means the posted text includes the changes the
		// policy made to the DOM.
		content = XMLUtil.toString(requestDocument);
		return fHttpRequest.post(content);
	}

	private void applyWSSSecurity(Document requestDoc) throws OpException {

		// Checked before any policy lookup, so MID runs with WS-Security enabled fail immediately.
		if (Environment.MID.equals(getEnvironment().getEnv())) {
			throw new OpException(WS_ON_MID_MSG);
		}

		IWSSecurityPolicyProvider provider = this.executionContext().getInstance(IWSSecurityPolicyProvider.class);
		provider.setCheckACL(false);
		// The policy id comes from the ws_security_outbound_policy input and is logged before
		// lookup; policy and signing failures both surface as OpException with a fixed prefix.
		try {
			String policyId = (String) outboundPolicy().value();
			logger().info("WS-Security Policy sys_id: " + policyId);
			WSSecurityPolicy policy = provider.getProfileByID(policyId);
			SOAPWSUtil.applyWSPolicy(requestDoc, policy);
		} catch (WSPolicyException | WSSecurityException e) {
			throw new OpException(SOAP_SECURITY_ERROR_MSG + e.getMessage(), e);
		}
	}

	private Document getRequestDocument(String xmlString) throws OpException {
		// A null parse result is turned into an OpException before anything is posted.
		Document doc = XMLUtil.parse(xmlString, true);
		if (doc == null) {
			throw new OpException(SOAP_REQUEST_PARSE_ERROR_MSG);
		}
		return doc;
	}

	@Override
	protected long calculateInputPayloadSize() {
		// Only the headers and soap_envelope inputs count toward the input size, and only response
		// headers and body toward the output size.
		return getValuesSize(inputs(), INPUT_PAYLOAD_WHITELIST);

	}

	@Override
	protected long calculateOutputPayloadSize() {
		return getValuesSize(outputs(), OUTPUT_PAYLOAD_WHITELIST);
	}

	@Override
	protected String getRequestErrorMessage() {
		return SOAP_REQUEST_ERROR_MSG;
	}

	@Override
	protected String getHost() {
		URI uri;
		try {
			// Reads the endpoint input only, not the connection URL; an unparsable value yields
			// null.
			uri = new URI(soapEndpoint().displayValue());
			return uri.getHost();
		} catch (URISyntaxException e) {
			// Unable to parse URL
			return null;
		}
	}

	@Override
	protected int getMaxResponseLength() {
		return fMaxResponsepayloadsize.getInt() * 1024;
	}

	@ValInfo(name = SOAP_ACTION)
	public InVal soapAction() {
		return input(SOAP_ACTION);
	}

	@ValInfo(name = SOAP_ENDPOINT)
	public InVal soapEndpoint() {
		return input(SOAP_ENDPOINT);
	}

	@Override
	@ValInfo(name = INPUT_REQUEST_BODY)
	public InVal content() {
		return input(INPUT_REQUEST_BODY);
	}

	@ValInfo(name = OUTBOUND_WS_POLICY)
	public InVal outboundPolicy() {
		return input(OUTBOUND_WS_POLICY);
	}

	@ValInfo(name = WS_CONFIGURED)
	public InVal wsEnabled() {
		return input(WS_CONFIGURED);
	}

	@Override
	protected HttpRetryConditionalExpressionHelper buildHttpRetryConditionalExpressionHelper() {
		// Requires retryInfo to be non-null because its conditions string is read first; the
		// method is fixed to post since doRequest() always posts.
		return new HttpRetryConditionalExpressionHelper.Builder()
																										.setConditionString(retryInfo.getConditions())
																										.setHttpMethod(new InVal(POST))
																										.setError(errorMessage())
																										.setResponseBody(responseBody())
																										.setResponseHeaders(httpResponseString)
																										.setStatusCode(statusCode())
																										.build();
	}
	
}
