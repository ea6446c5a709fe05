/*
 * Runs one outbound REST call for a flow step and writes the status, headers, body and error
 * details back to the step's outputs. invoke resolves the endpoint from either the inline base URL
 * or a connection alias and builds a FlowHTTPRequest in fHttpRequest. It then adds the
 * authorization header, the JSON-parsed headers and the query parameters, and dispatches on the
 * HTTP method and request type. Every request helper and processError reads that shared request
 * object, so invoke must create it first. The response body either goes to the body output,
 * subject to a size limit, or is stored as an attachment whose id becomes the body.
 */
package com.draritra.process_flow.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.glide.communications.IHTTPHeader;
import com.glide.communications.IHTTPResponse;
import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.glide.util.BoundedIntProperty;
import com.glide.util.GlideProperty;
import com.glide.util.StringUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.creds.CredentialType;
import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfoProvider;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IntegrationDataUtil;
import com.draritra.process_flow.operation.signature.IHttpOperationSignature;
import com.draritra.process_flow.val.InVal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.util.URIUtil;

public class HttpOperation extends IntegrationOperation implements IHttpOperationSignature {

	private static final String RESPONSE_SIZE_EXCEEDED_ERROR_MSG = "Response size exceeds limit, allowed :%d actual size: %d";
	private static final String HTTP_REQUEST_ERROR_MSG = "Error encountered executing HTTP request";
	private static final String MALFORMED_URL_ERROR_MSG = "Malformed url encountered";
	private static final String RESPONSE_PAYLOAD_MAX_SIZE = "glide.pf.rest.response_payload_max_size";
	private static final String AUTHORIZATION_HEADER = "authorization";
	private static final String CONNECTION_URL = "connection_url";
	private static final String DEFAULT_REQUEST_TYPE = "text";
	private static final String HTTP_ATTACHMENT_ERROR_MSG = "Error encountered fetching Attachment";
	/**
	 * Only the values of these input names count toward calculateInputPayloadSize; all other
	 * inputs are ignored.
	 */
	private static final List<String> INPUT_PAYLOAD_WHITELIST = Lists.newArrayList("headers", "query_params", "body");
	/**
	 * Only these output values count toward calculateOutputPayloadSize.
	 */
	private static final List<String> OUTPUT_PAYLOAD_WHITELIST = Lists.newArrayList("response_headers",
			"response_body");
	private static final String RESPONSE_ATTACHMENT_RECORD_DETAILS_MISSING_MSG = "Record to which attachment %s to be attached missing";
	private static final String ATTACHMENT_CREATION_ERROR_MSG = "Error encountered while creating Attachment. %s";
	private static final String RESPONSE_ATTACHMENT_NAME_MISSING_MSG = "Name for attachment to store response missing";
	/**
	 * The property is read as an integer and multiplied by 1024 in getMaxResponseLength, so a
	 * value of 5120 gives a body limit of 5,242,880 bytes.
	 */
	private GlideProperty fMaxResponsepayloadsize = new BoundedIntProperty(RESPONSE_PAYLOAD_MAX_SIZE, 5120, 0, 10240);

	/**
	 * Built fresh in each invoke call and then shared by the header, parameter, request and error
	 * helpers; it is null until invoke runs.
	 */
	private FlowHTTPRequest fHttpRequest;

	@JsonCreator
	public HttpOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	public void invoke() throws OpException {
		// The endpoint is validated before the request object exists, so a malformed URL throws
		// OpException before any output is set. The authorization header is added before the
		// user-supplied headers.
		IConnectionInfo connectionInfo = this.getIntegrationInfo().getConnectionInfo();
		String endPoint = validateAndRetrieveEndPoint(connectionInfo);
		this.fHttpRequest = new FlowHTTPRequest(endPoint);
		Credential creds = retrieveCredentials(connectionInfo);
		if (creds != null) {
			applyAuthentication(creds);
			logger().info("Credentials sys_id: " + creds.getID());
		}

		// An IOException fails the step with an OpException. Attachment and HttpOperationException
		// failures instead record an error message and blank the outputs, so the step does not
		// throw. An OpException from processResponse or processError propagates unchanged.
		try {
			applyHeaders();
			applyQueryParameters();
			IHTTPResponse httpResponse = doRequest();
			// processError runs first: a null response records the request's own error code and
			// message and throws, so processResponse only ever receives a real response.
			processError(httpResponse);
			if (httpResponse != null) {
				processResponse(httpResponse);
			}
		} catch (IOException e) {
			throw new OpException(HTTP_REQUEST_ERROR_MSG, e);
		} catch (AttachmentException e) {
			errorMessage().value(HTTP_ATTACHMENT_ERROR_MSG);
			logger().error(HTTP_ATTACHMENT_ERROR_MSG + " : " + e.getMessage());
			setOutValsForNoResponse();
		} catch (HttpOperationException e) {
			errorMessage().value(HTTP_REQUEST_ERROR_MSG);
			logger().error(HTTP_REQUEST_ERROR_MSG + " : " + e.getMessage());
			setOutValsForNoResponse();
		}
	}

	/**
	 * Sets all four outputs to empty strings, so downstream steps see defined values when the
	 * request produced no response.
	 */
	private void setOutValsForNoResponse() {
		responseBody().value("");
		responseHeaders().value("");
		statusCode().value("");
		errorCode().value("");
	}

	@Override
	public IConnectionInfo retrieveConnectionInfo() {
		IConnectionInfo connectionInfo = null;
		if (inlineConnection()) {
			Map<String, String> dataMap = IntegrationDataUtil.buildConnectionDataMap(getAdditionalConnectionInputs(),
					this);
			dataMap.put("host", getHost());
			connectionInfo = new ConnectionInfo(dataMap, null, null);
		} else {
			IConnectionInfoProvider provider = executionContext().getInstance(IConnectionInfoProvider.class);
			connectionInfo = IntegrationDataUtil.retrieveConnectionUsingAlias(provider, connectionAlias().value());
		}
		return connectionInfo;
	}

	/**
	 * Returns null when base_url is not a valid URI, so the connection data then carries a null
	 * host.
	 */
	private String getHost() {
		try {
			URI uri = new URI(baseURL().displayValue());
			return uri.getHost();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * The base comes from base_url for inline connections, or from connection_url in the
	 * connection data otherwise. An empty resource path returns the base unchecked. Otherwise the
	 * path gets a leading slash and is encoded, so "items/a b" becomes "/items/a%20b" and is
	 * appended to the base. The result is parsed with java.net.URL only to reject malformed
	 * endpoints.
	 */
	private String validateAndRetrieveEndPoint(IConnectionInfo connectionInfo) throws OpException {
		String baseUrl = inlineConnection() ? baseURL().displayValue()
				: (String) connectionInfo.getDataMap().get(CONNECTION_URL);
		String path = (String) resourcePath().value();
		if (StringUtil.nil(path)) {
			return baseUrl;
		}
		path = path.startsWith("/") ? path : "/" + path;
		path = getEncodedURI(path);
		String endPoint = baseUrl + path;
		try {
			new URL(endPoint);
		} catch (MalformedURLException urlException) {
			throw new OpException(MALFORMED_URL_ERROR_MSG);
		}
		return endPoint;
	}

	/**
	 * Get the URI after encoding it.
	 *
	 * @param path
	 * @return processed path
	 */
	private String getEncodedURI(String path) throws OpException {
		// A path that changes when decoded is treated as already encoded and kept, so "/a%20b" is
		// not turned into "/a%2520b". A path that decodes to itself, such as "/a b", gets encoded.
		try {
			String decodedPath = URIUtil.decode(path);
			if (path.equals(decodedPath)) {
				// If the path is already decoded then encode it, else use it as it is
				path = URIUtil.encodePath(path);
			}
		} catch (URIException e) {
			// A URIException from decoding or encoding fails the operation with its message.
			throw new OpException(e.getMessage());
		}
		return path;
	}

	private void processResponse(IHTTPResponse httpResponse) throws IOException, OpException {
		// Status and headers are set before any body handling, so they stay populated even if the
		// body step throws.
		this.statusCode().value(httpResponse.getStatusCode());
		responseHeaders().value(
				JSONUtil.mapToJsonString(convertHeadersToFriendlyFormat(httpResponse.getAllHeaders())));
		// The attachment path needs save_response_as_attachment set and true. A missing file name
		// or target record throws before anything is stored. On success the attachment id returned
		// by the wrapper becomes the response body.
		if (isFilled(saveResponseAsAttachment()) && (Boolean) saveResponseAsAttachment().value()) {
			// Logic to truncate response
			responseBody().value("");
			if (!isFilled(attachment_file_name())) {
				throwOpExceptionWithMessage(RESPONSE_ATTACHMENT_NAME_MISSING_MSG);
			}
			if (!isFilled(attachment_file_record())) {
				String errMsg = String.format(RESPONSE_ATTACHMENT_RECORD_DETAILS_MISSING_MSG,
						attachment_file_name().value());
				throwOpExceptionWithMessage(errMsg);
			}
			ISysAttachmentWrapper sysAttachmentWrapper = executionContext()
					.getInstance(ISysAttachmentWrapper.class);

			try {
				String retreivedid = sysAttachmentWrapper.saveResponseAsAttachement(
						httpResponse.getBodyAsStream(), (String) attachment_file_name().value(),
						attachment_file_record(), httpResponse.getHeader("Content-Type"));
				responseBody().value(retreivedid);
			} catch (AttachmentException e) {
				String errorMsg = String.format(ATTACHMENT_CREATION_ERROR_MSG, e.getMessage());
				throwOpExceptionWithMessage(errorMsg);
			} catch (IOException e) {
				String errorMsg = String.format(ATTACHMENT_CREATION_ERROR_MSG, e.getMessage());
				throwOpExceptionWithMessage(errorMsg);
			}
		} else {
			// Uses the reported response length. With a property value of 5120 the limit is
			// 5,242,880 bytes, so a 6 MB body fails the step instead of being stored.
			if (httpResponse.getResponseLength() > getMaxResponseLength()) {
				throw new OpException(String.format(RESPONSE_SIZE_EXCEEDED_ERROR_MSG, getMaxResponseLength(),
						httpResponse.getResponseLength()));
			}
			responseBody().value(httpResponse.getBody());
		}
	}

	/**
	 * Records the message on the error message output before throwing, so the failure stays
	 * visible on the step.
	 */
	private void throwOpExceptionWithMessage(String errorMsg) throws OpException {
		errorMessage().value(errorMsg);
		throw new OpException(errorMsg);
	}

	/**
	 * Null inputs, null values and empty strings count as unfilled. Any other value, including
	 * Boolean false or a string of spaces, counts as filled.
	 */
	private boolean isFilled(InVal iv) {
		if (iv != null && iv.value() != null) {
			if (iv.value() instanceof String && ((String) iv.value()).isEmpty()) {
				return false;
			}
			return true;
		}
		return false;
	}

	int getMaxResponseLength() {
		return fMaxResponsepayloadsize.getInt() * 1024;
	}

	/**
	 * Groups headers by name in arrival order, so two headers both named Set-Cookie become one key
	 * with two values. Names are kept exactly as the response gives them.
	 */
	protected Map<String, Collection<String>> convertHeadersToFriendlyFormat(List<IHTTPHeader> httpHeaders) {
		ListMultimap<String, String> multimap = ArrayListMultimap.create();
		httpHeaders.stream().forEach(h -> multimap.put(h.getName(), h.getValue()));
		return multimap.asMap();
	}

	private void processError(IHTTPResponse httpResponse) throws OpException {
		// Takes the code and message from the request when no response came back, and from the
		// response otherwise.
		int errorCode = httpResponse == null ? this.fHttpRequest.getError() : httpResponse.getErrorCode();
		errorCode().value(errorCode);
		String errorMessage = httpResponse == null ? this.fHttpRequest.getErrorMessage() : httpResponse.getErrorMessage();
		errorMessage().value(errorMessage);
		if (httpResponse == null) {
			throw new OpException(errorMessage);
		}
	}

	private void applyQueryParameters() throws IOException {
		// An empty or absent JSON map adds nothing. Each value is URL-encoded before it is added,
		// but keys are passed through as they are.
		Optional<Map<String, String>> queryParamMap = JSONUtil.parseJsonToMap((String) queryParams().value());
		queryParamMap.ifPresent(params -> params
				.forEach((k, v) -> this.fHttpRequest.addParameter(k, StringUtil.urlEncode(v))));
	}

	private void applyHeaders() throws IOException {
		Optional<Map<String, String>> headerMap = JSONUtil.parseJsonToMap((String) headers().value());
		// Header values are added unencoded, after the authorization header.
		headerMap.ifPresent(headers -> headers.forEach((k, v) -> this.fHttpRequest.addHeader(k, v)));
	}

	/**
	 * Basic-auth and OAuth2 credentials get a "Basic " or "Bearer " prefix on their token. Any
	 * other credential type's token is used as the whole header value.
	 */
	private void applyAuthentication(Credential creds) {
		String authorizationHeader = null;
		if (CredentialType.BASIC_AUTH.getName().equals(creds.getType().getName())) {
			authorizationHeader = "Basic " + creds.getHTTPAuthToken();
		} else if (CredentialType.OAUTH2.getName().equals(creds.getType().getName())) {
			authorizationHeader = "Bearer " + creds.getHTTPAuthToken();
		} else {
			authorizationHeader = creds.getHTTPAuthToken();
		}
		this.fHttpRequest.addHeader(AUTHORIZATION_HEADER, authorizationHeader);
	}

	private IHTTPResponse doRequest() throws OpException, IOException, AttachmentException, HttpOperationException {
		IHTTPResponse httpResponse;
		// The method is lower-cased, so "POST" and "post" both match, and a null method means GET.
		// GET sends no body. Any other name, such as "head", throws OpException.
		String httpMethod = this.httpMethod().value() != null ? this.httpMethod().value().toString().toLowerCase()
				: "get";
		switch (httpMethod) {
			case "get":
				httpResponse = this.fHttpRequest.get();
				break;
			case "post":
			case "put":
			case "patch":
			case "delete":
				httpResponse = doEntityEnclosingRequest(httpMethod);
				break;
			default:
				String logMessage = "Unsupported HTTP method encountered: " + httpMethod;
				throw new OpException(logMessage);
		}
		return httpResponse;
	}

	private IHTTPResponse doEntityEnclosingRequest(String httpMethod) throws OpException, IOException,
			AttachmentException, HttpOperationException {
		// An unrecognised request type returns null, which processError then turns into an
		// OpException carrying the request's error.
		String requestType = checkForRequestType();
		IHTTPResponse httpResponse = null;
		switch (requestType) {
			case "text":
				httpResponse = doTextRequest(httpMethod);
				break;
			case "multi-part":
				httpResponse = doMultipartRequest(httpMethod);
				break;
			case "binary":
				httpResponse = doBinaryRequest(httpMethod);
				break;
			case "form-url-encoded":
				httpResponse = doFormUrlEncodedRequest(httpMethod);
				break;
		    default: // no action
		}
		return httpResponse;
	}

	private String checkForRequestType() {
		// Falls back to "text" when the request type input is null or empty.
		return isFilled(requestType()) ? (String) requestType().value() : DEFAULT_REQUEST_TYPE;
	}

	private IHTTPResponse doTextRequest(String httpMethod) throws OpException {
		IHTTPResponse httpResponse = null;
		// The content input is sent as given. The default branch is unreachable from doRequest,
		// which only passes these four methods.
		String content = (String) content().value();
		switch (httpMethod) {
			case "post":
				httpResponse = this.fHttpRequest.post(content);
				break;
			case "put":
				httpResponse = this.fHttpRequest.put(content);
				break;
			case "patch":
				httpResponse = this.fHttpRequest.patch(content);
				break;
			case "delete":
				httpResponse = this.fHttpRequest.delete(content);
				break;
		    default: // no action
		}
		return httpResponse;
	}

	private IHTTPResponse doMultipartRequest(String httpMethod) throws AttachmentException, HttpOperationException {
		Part[] contentParts = null;
		AttachmentPartSourceGenerator attachmentPartSourceGenerator = new AttachmentPartSourceGenerator(
				executionContext());
		// The multipart JSON is parsed into a list of maps and turned into Parts, with
		// attachment-backed parts resolved through the generator. OpException and IOException are
		// wrapped, so invoke records the error instead of failing the step.
		try {
			contentParts = MultiPartUtil.generateMultiPartContent(getMultipartContentJson(),
					attachmentPartSourceGenerator);
			return this.fHttpRequest.performExecuteMethod(httpMethod, contentParts);
		} catch (OpException e) {
			throw new HttpOperationException(e.getMessage());
		} catch (IOException e) {
			throw new HttpOperationException(e.getMessage());
		}
	}

	private List<Map<String, String>> getMultipartContentJson() throws IOException {
		return JSONUtil.parseJsonToListOfMap((String) multipartSourceString().value());
	}

	private IHTTPResponse doBinaryRequest(String httpMethod) throws AttachmentException, HttpOperationException {
		String attachmentid = (String) attachmentId().value();
		AttachmentPartSourceGenerator attachmentPartSourceGenerator = new AttachmentPartSourceGenerator(
				executionContext());
		// The single attachment named by the attachment id input is streamed as the whole request
		// body.
		SysAttachmentPartSource source = attachmentPartSourceGenerator.createSysAttachmentPartSource(attachmentid);
		AttachmentRequestEntity attachmentRequestEntity = new AttachmentRequestEntity(source);
		try {
			return this.fHttpRequest.performExecuteMethod(httpMethod, attachmentRequestEntity);
		} catch (OpException e) {
			throw new HttpOperationException(e.getMessage());
		}
	}

	private IHTTPResponse doFormUrlEncodedRequest(String httpMethod) throws HttpOperationException {
		// Converts the form map input into one URL-encoded string. Encoding failures are wrapped
		// like the other request types.
		String formUrlEncodedContent = FormUrlEncodedUtil.getStringFormUrlEncoded(formURLEncodedMap().value());
		try {
			return this.fHttpRequest.performExecuteMethodForFormURLEncoded(httpMethod, formUrlEncodedContent);
		} catch (UnsupportedEncodingException e) {
			throw new HttpOperationException(e.getMessage());
		} catch (OpException e) {
			throw new HttpOperationException(e.getMessage());
		}
	}

	@Override
	protected Object getCredentialAlias() {
		// Uses the connection alias when the credential alias input is absent, null or nil, so a
		// connection alias can also select the credentials.
		Object credAlias = null;
		InVal credAliasInput = input(getCredentialAliasInputName());
		if (credAliasInput != null) {
			credAlias = credAliasInput.value();
		}
		if (credAlias == null || StringUtil.nil(credAlias.toString())) {
			credAlias = input(getConnectionAliasInputName()).value();
		}
		return credAlias;
	}

	@Override
	public String getConnectionAliasInputName() {
		return "connection_alias";
	}

	@Override
	public String getCredentialAliasInputName() {
		return "credential_alias";
	}

	@Override
	protected List<String> getAdditionalConnectionInputs() {
		return ImmutableList.of("base_url");
	}

	@Override
	protected OutboundUsageAnalyticsConstants.RequestType getRequestType() {
		return OutboundUsageAnalyticsConstants.RequestType.REST;
	}

	@Override
	protected long calculateInputPayloadSize() {
		return getValuesSize(inputs(), INPUT_PAYLOAD_WHITELIST);
	}

	@Override
	protected long calculateOutputPayloadSize() {
		return getValuesSize(outputs(), OUTPUT_PAYLOAD_WHITELIST);
	}

}
