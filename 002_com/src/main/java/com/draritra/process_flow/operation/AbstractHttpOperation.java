package com.draritra.process_flow.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.glide.communications.IHTTPHeader;
import com.glide.communications.IHTTPResponse;
import com.glide.util.GlideProperty;
import com.glide.util.IGlideRecord;
import com.glide.util.StringUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.creds.CredentialType;
import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfoProvider;
import com.draritra.core_automation_common.connections.RetryInfo;
import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Reporting;
import com.draritra.process_flow.engine.serialization.IGRProxy;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IntegrationDataUtil;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.operation.signature.IHttpOperationSignature;
import com.draritra.process_flow.operation.utils.NameValueGenerator;
import com.draritra.process_flow.stream.InputStreamProxy;
import com.draritra.process_flow.val.InVal;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Base for flow HTTP operations. invoke builds a fresh request, applies authentication, headers,
 * query parameters and prepared auth data, then sends it and fills the response outputs.
 * Subclasses supply the endpoint, the request call and the response handling.
 */
public abstract class AbstractHttpOperation extends RetryableIntegrationOperation implements IHttpOperationSignature {

    /**
     * Constant for logging error messages from httpOp
     */
    private static final String HTTP_ATTACHMENT_ERROR_MSG = "Error encountered fetching Attachment";

    /**
     * Constant for authorization header
     */
    private static final String AUTHORIZATION_HEADER = "authorization";

    /**
     * Constant for logging error messages when request URI is not formatted correctly
     */
    private static final String ERROR_ENCOUNTERED_WHILE_DECODING = "Error encountered while decoding: ";

    /**
     * Constant for logging error messages when response size exceeds maximum set value
     */
    protected static final String RESPONSE_SIZE_EXCEEDED_ERROR_MSG = "Response size exceeds limit, allowed :%d actual size: %d";

    /**
     * Constant representing connection url value
     */
    protected static final String CONNECTION_URL = "connection_url";

    /**
     * Constant representing url encoding failure message
     */
    protected static final String MALFORMED_URL_ERROR_MSG = "Malformed url encountered";

    /**
     * Constant for logging message for unsupported mutual authentication through mid.
     */
    protected static final String MAUTH_IN_MID_ERROR_MSG = "Mutual authentication is not supported through MID Server";

    protected static final String EMPTY_STRING = "";

    /**
     * Constant logging error when record for attachment is not provided
     */
    private static final String RESPONSE_ATTACHMENT_RECORD_DETAILS_MISSING_MSG = "Record to which attachment %s to be attached missing";

    /**
     * Error message when attachment save fails
     */
    private static final String ATTACHMENT_CREATION_ERROR_MSG = "Error encountered while creating Attachment. %s";

    /**
     * Error message when file name is not specified for storing attachment
     */
    private static final String RESPONSE_ATTACHMENT_NAME_MISSING_MSG = "Name for attachment to store response missing";

    /**
     * Warn message on retry if retry strategy is not Fixed Time Interval (streaming)
     */
    private static final String STREAMING_RETRY_STRATEGY_NOT_FIXED_TIME_INTERVAL = "Only Fixed Time Interval supported for Streaming. Will Not Retry.";

    /**
     * Warn message on retry if mandatory field in Retry Information sheet not filled
     */
    private static final String RETRY_INFO_PARAMETER_NULL = "Mandatory field in Retry Information not filled. Not Retrying.";

    /**
     * Warn message on retry if Max Time exceeds 30 secs (streaming)
     */
    private static final String STREAMING_RETRY_MAX_TIME_BEYOND_30_SECONDS = "Maximum total time allowed for retries should not exceed 30 seconds for Streaming. Will Not Retry.";

    /**
     * Warn message on retry if the delay sleep gets interupted
     */
    private static final String DELAY_THREAD_INTERRUPTED = "Delay Sleep Interupted.";

    /**
     * Max time for streaming in seconds.
     */
    private static final Long STREAMING_MAX_RETRY_TIME = 30L;

    /**
     * Warn message on retry if Max Time exceeds 24 hrs
     */
    private static final String RETRY_MAX_TIME_BEYOND_24_HOURS = "Maximum total time allowed for retries should not exceed 24 Hours. Will Not Retry.";

    /**
     * 24 hrs in seconds.
     */
    private static final long MAX_RETRY_TIME = 86400L;

    /**
     * Error message when the attachment record is of an unsupported type
     */
    private static final String RECORD_BAD_FORMAT = "Record for file {0} is not of required class.";

    public static final String PROCESS_FLOW_REPORTING_SERIALIZED_VAL_SIZE_LIMIT_PROPERTY = "com.draritra.process_flow.reporting.serialized.val_size_limit";

    public static final int PROCESS_FLOW_REPORTING_DEFAULT_SERIALIZED_VAL_SIZE_LIMIT = 16384;

    /**
     * Maximum number of response bytes copied into the response body when tracing
     */
    public static final GlideProperty PROCESS_FLOW_REPORTING_SERIALIZED_VAL_SIZE_LIMIT = new GlideProperty(PROCESS_FLOW_REPORTING_SERIALIZED_VAL_SIZE_LIMIT_PROPERTY,
            PROCESS_FLOW_REPORTING_DEFAULT_SERIALIZED_VAL_SIZE_LIMIT);
    protected FlowHTTPRequest fHttpRequest;
    /**
     * Response stream size in bytes. This is set when the response is processed as a stream or as an attachment. Can be used to find out streamSize
     * after processResponse has finished.
     */
    protected long fStreamSizeBytes = 0;

    /**
     * this property stores the response headers as string
     */
    protected String httpResponseString;

    /**
     * Operation constructor
     *
     * @param opData        This contains operation data
     * @param processEngine The execution context
     */
    @JsonCreator
    public AbstractHttpOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    /**
     * Operation entry point
     */

    @Override
    public void invoke() throws OpException {
        IConnectionInfo connectionInfo = getIntegrationInfo().getConnectionInfo();
        String endPoint = validateAndRetrieveEndPoint(connectionInfo);
        fHttpRequest = new FlowHTTPRequest(endPoint);
        Credential creds = retrieveCredentials(connectionInfo);
        // With no credential, this class adds no authorization header to the request.
        if (creds != null) {
            applyAuthentication(creds);
            logger().info("Credentials sys_id: " + creds.getID());
        }

        try {
            // Authorization is added before custom headers. Query parameters and prepared auth
            // data come after the headers. Subclass hooks rely on fHttpRequest already existing.
            applyHeaders();
            applyQueryParameters();
            applyPreparedAuthData(creds, connectionInfo);
            requestAndProcessResponse();
        } catch (IOException e) {
            // Only I/O failures fail the operation. Attachment and communication errors are
            // logged, and the operation completes with empty response outputs and the request
            // error message.
            throw new OpException(getRequestErrorMessage(), e);
        } catch (AttachmentException e) {
            logger().error("Error encountered fetching Attachment : " + e.getMessage());
            setOutValsForNoResponse();
        } catch (HttpOperationException e) {
            logger().error(getRequestErrorMessage() + " : " + e.getMessage());
            setOutValsForNoResponse();
        }
    }

    /**
     * Default implementation is no-op. To be implemented by child classes.
     *
     * @param creds          Credentials object
     * @param connectionInfo Connection Info
     */
    protected void applyPreparedAuthData(Credential creds, IConnectionInfo connectionInfo) throws IOException, HttpOperationException {
    }

    /**
     * Sends the request and handles the outcome. A null response reaches processError, which
     * either retries or throws, so processResponse only gets a non-null response. Streaming
     * retries call back into this method, so each retry adds a stack frame.
     */
    private void requestAndProcessResponse() throws OpException, AttachmentException, HttpOperationException, IOException {
        IHTTPResponse httpResponse = doRequest();
        // Runs before the null check so that every attempt sets the error code and message
        // outputs, with or without a response.
        processError(httpResponse, retryInfo);
        if (httpResponse != null) {
            processResponse(httpResponse);
            // Captured after processResponse, so a subclass reading httpResponseString inside
            // processResponse sees the previous attempt's value or null.
            httpResponseString = httpResponse.getAllHeaders().toString();
            // Any response, even a successful one, is retried whenever the configured conditions
            // and the remaining count allow it.
            if (!checkRetryConditionsAndCount()) {
                return;
            }
            retryForHttpOp();
        }
    }

    /**
     * Method to set output values when no response is received.
     */
    protected void setOutValsForNoResponse() {
        // set the logged error as the operation's error
        errorMessage().value(getRequestErrorMessage());
        // Every response output is cleared to an empty string, so none keeps a value from an
        // earlier attempt.
        responseBody().value(EMPTY_STRING);
        responseStream().value("");
        responseHeaders().value("");
        statusCode().value("");
        errorCode().value("");
    }

    /**
     * Method that builds the inline connection info or looks it up by alias
     *
     * @return connection info instance.
     */
    @Override
    public IConnectionInfo retrieveConnectionInfo() {
        IConnectionInfo connectionInfo = null;
        // Inline connections are built from the operation's own inputs. The host from getHost is
        // put last, so it replaces any host entry built from the additional inputs.
        if (inlineConnection()) {
            Map<String, String> dataMap = IntegrationDataUtil.buildConnectionDataMap(getAdditionalConnectionInputs(), this);
            dataMap.put("host", getHost());
            connectionInfo = new ConnectionInfo(dataMap, null, null);
        } else {
            IConnectionInfoProvider provider = executionContext().getInstance(IConnectionInfoProvider.class);
            connectionInfo = IntegrationDataUtil.retrieveConnectionUsingAlias(provider, connectionAlias().value());
        }
        return connectionInfo;
    }

    /**
     * Method to add encoding for all urls as per RFC2396 format
     *
     * @param path Request Uri
     * @return returns encoded path
     */
    protected String getEncodedURI(String path) throws OpException {
        String decodedPath = path;
        try {
            // If decoding fails, the failure is only logged and the path is treated as not yet
            // encoded.
            decodedPath = URIUtil.decode(path);
        } catch (URIException e) {
            logger().info(ERROR_ENCOUNTERED_WHILE_DECODING + e.getMessage());
        }
        // A path that changes when decoded is taken as already encoded and returned untouched, so
        // it is never encoded twice. Example: "/a b" becomes "/a%20b", while "/a%20b" is returned
        // as given.
        if (path.equals(decodedPath)) {
            try {
                return URIUtil.encodePath(path);
            } catch (URIException e) {
                throw new OpException(e.getMessage());
            }
        }
        return path;
    }

    /**
     * Method to collapse multiple headers with same keys into a single Collection
     *
     * @param httpHeaders Output Headers
     * @return Response headers
     */
    protected Map<String, Collection<String>> convertHeadersToFriendlyFormat(List<IHTTPHeader> httpHeaders) {
        // Header names are kept exactly as received, so names that differ only in case become
        // separate keys. Repeated names keep their values in arrival order; two Set-Cookie headers
        // become one key with a list of two values.
        ListMultimap<String, String> multimap = ArrayListMultimap.create();
        httpHeaders.stream().forEach(h -> multimap.put(h.getName(), h.getValue()));
        return multimap.asMap();
    }

    /**
     * Handles the error.
     *
     * @param httpResponse       The HTTP Response object
     * @param retryInfo          RetryInfo object to set/reset retry info if needed.
     * @throws OpException If error is encountered
     */
    protected void processError(IHTTPResponse httpResponse, RetryInfo retryInfo) throws OpException, AttachmentException, HttpOperationException, IOException {
        int errorCode = (null == httpResponse) ? fHttpRequest.getError() : httpResponse.getErrorCode();
        errorCode().value(errorCode);
        String errorMessage = (null == httpResponse) ? fHttpRequest.getErrorMessage() : httpResponse.getErrorMessage();
        errorMessage().value(errorMessage);
        // A missing response is either retried or turned into an OpException. When a response
        // exists, this method only records the error outputs.
        if (null == httpResponse) {
            if (checkRetryConditionsAndCount()) {
                retryForHttpOp();
            } else {
                throw new OpException(errorMessage);
            }
        }
    }

    /**
     * Method to process and apply custom headers.
     */
    protected void applyHeaders() throws IOException, OpException {
        applyDefaultHeaders();
        // Custom headers from the decrypted "headers" input are added after the default headers.
        // When no pairs are produced, nothing is added.
        Optional<Map<String, String>> headerMap = NameValueGenerator.generateNameValuePairs((String) input("headers").decryptedValue());
        headerMap.ifPresent(headers -> headers.forEach((k, v) -> fHttpRequest.addHeader(k, v)));
    }

    /**
     * Method to apply default headers.
     */
    protected void applyDefaultHeaders() {
        // To be implemented by child classes.
    }

    /**
     * Method to apply authentication based on the credential set
     *
     * @param creds Authentication Object
     */
    protected void applyAuthentication(Credential creds) {
        if (null == creds) {
            return;
        }
        logger().info("Credentials sys_id: " + creds.getID());
        String authorizationHeader = null;
        // Types are matched by name. Basic gets a "Basic " prefix, OAuth2 gets a "Bearer " prefix,
        // and any other type sends its token as the whole header value.
        if (CredentialType.BASIC_AUTH.getName().equals(creds.getType().getName())) {
            authorizationHeader = "Basic " + creds.getHTTPAuthToken();
        } else if (CredentialType.OAUTH2.getName().equals(creds.getType().getName())) {
            authorizationHeader = "Bearer " + creds.getHTTPAuthToken();
        } else {
            authorizationHeader = creds.getHTTPAuthToken();
        }
        fHttpRequest.addHeader(AUTHORIZATION_HEADER, authorizationHeader);
    }

    /**
     * Method to get any connection input fields.
     *
     * @return Additional connection inputs
     */
    @Override
    protected List<String> getAdditionalConnectionInputs() {
        return Collections.emptyList();
    }

    /**
     * Method to get the credential alias provided for the operation
     *
     * @return Credential Alias
     */
    @Override
    protected Object getCredentialAlias() {
        Object credAlias = null;
        InVal credAliasInput = input(getCredentialAliasInputName());
        if (null != credAliasInput) {
            credAlias = credAliasInput.value();
        }

        // An absent, null or empty credential alias falls back to the connection alias input.
        if (null == credAlias || StringUtil.nil(credAlias.toString())) {
            credAlias = input(getConnectionAliasInputName()).value();
        }
        return credAlias;
    }

    /**
     * Method to reject mutual authentication through MID. Throws if the operation runs on MID and the end point scheme
     * is neither http nor https.
     *
     * @param endPoint end point which we use to perform op action
     * @throws OpException Throws an exception.
     */
    protected void validateEndPoint(String endPoint) throws OpException {
        String scheme = getScheme(endPoint);
        // Only on MID is any scheme other than http or https rejected. On the instance, every
        // scheme passes this check.
        if (Environment.MID.equals(getEnvironment().getEnv()) && !scheme.equals("http") && !scheme.equals("https")) {
            throw new OpException(MAUTH_IN_MID_ERROR_MSG);
        }
    }

    /**
     * This method finds the scheme from the url or path
     *
     * @param endPoint
     * @return
     * @throws OpException
     */
    protected static String getScheme(String endPoint) throws OpException {
        String scheme = null;
        try {
            // A URI without a scheme, such as a relative path, makes getScheme return null. The
            // resulting exception is reported as a malformed URL, the same as a syntax error.
            // Lower-casing makes "HTTPS" equal "https".
            scheme = new URI(endPoint).getScheme().toLowerCase();
        } catch (Exception e) {
            throw new OpException(AbstractHttpOperation.MALFORMED_URL_ERROR_MSG);
        }
        if (StringUtil.nil(scheme)) {
            throw new OpException(AbstractHttpOperation.MALFORMED_URL_ERROR_MSG);
        }

        return scheme;
    }

    /**
     * Method to set the response for an insignificant amount of data.
     */
    protected void processResponseToString(IHTTPResponse httpResponse) throws IOException, OpException {
        // The limit is checked against the reported response length. The body is copied to the
        // output only when it is within the limit.
        if (httpResponse.getResponseLength() > getMaxResponseLength()) {
            throw new OpException(String.format(RESPONSE_SIZE_EXCEEDED_ERROR_MSG, getMaxResponseLength(), httpResponse.getResponseLength()));
        }
        responseStream().value(EMPTY_STRING);
        responseBody().value(httpResponse.getBody());
    }

    /**
     * Method to set responseStream when origin of responsebody is a stream
     *
     * @param httpResponse the response from which response Stream will be set
     * @throws IOException If error encountered while reading response body
     * @throws OpException If error encountered while determining maximum allowed response size.
     */
    protected void processResponseToStream(IHTTPResponse httpResponse) throws IOException, OpException {
        // set responseStream
        Map<String, String> metadata = new ImmutableMap.Builder<String, String>()
                .put("url", fHttpRequest.getURL())
                .put("httpMethod", httpResponse.getHttpMethod().getName())
                .put("Content-Length", Long.toString(getResponseSize(httpResponse)))
                .put("statusCode", Integer.toString(httpResponse.getStatusCode()))
                .build();
        // The metadata's Content-Length may come from the header fallback in getResponseSize,
        // whereas fStreamSizeBytes is set from the reported length alone.
        logger().debug(new StringBuilder("SoapOperation byte stream: ").append(metadata.toString()).toString());
        // store the stream size so we can use it in the invoke method if needed
        fStreamSizeBytes = httpResponse.getResponseLength();
        String responseBodyAsString = EMPTY_STRING;
        // A limit of zero or less turns the preview off, leaving the body output empty.
        int responseBodyMaxBytesToRead = PROCESS_FLOW_REPORTING_SERIALIZED_VAL_SIZE_LIMIT.getInt();
        InputStream inputStream = getResponseInputStream(httpResponse);
        EngineConfig engineConfig = executionContext().engineConfig() != null ? executionContext().engineConfig() : null;

        // Only when reporting is TRACE, the start of the response is copied into the response body
        if (responseBodyMaxBytesToRead > 0 && engineConfig != null && engineConfig.reporting() == Reporting.TRACE) {
            // The pushback buffer equals the read limit, so every byte read for the preview can be
            // pushed back. The stream proxy then serves the body from its first byte.
            PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, responseBodyMaxBytesToRead);
            responseBodyAsString = getNBytesFromResponseStream(pushbackInputStream, responseBodyMaxBytesToRead);
            inputStream = pushbackInputStream;
        }
        // The stream is handed over unread apart from the preview. The body output holds only that
        // preview.
        InputStreamProxy inputStreamProxy = new InputStreamProxy(inputStream, metadata, null, executionContext());
        responseStream().value(inputStreamProxy);

        responseBody().value(responseBodyAsString);
    }

    /**
     * Construct a string of n bytes from response stream to send to PA
     *
     * @param pushbackInputStream
     * @param maxBytesToRead
     * @return String consisting of sizeOfBufferRead number of characters or maxBytesToRead number of characters(if truncated) + "..."
     * @throws IOException
     */
    private String getNBytesFromResponseStream(PushbackInputStream pushbackInputStream, int maxBytesToRead) throws IOException {
        // Reads at most one buffer for a trace preview, then pushes every byte read back into the
        // stream, including bytes cut from the preview.
        if (maxBytesToRead <= 0) {
            return "";
        }
        byte[] buffer = new byte[maxBytesToRead];
        // A single read may return fewer bytes than asked for, and then no suffix is added. A read
        // of -1 at end of stream gives an empty preview.
        int sizeOfBufferRead = pushbackInputStream.read(buffer);
        if (sizeOfBufferRead < 0) {
            return "";
        }
        // truncate only if the buffer was filled and more bytes remain in the stream
        boolean hasMoreBytes = maxBytesToRead == sizeOfBufferRead && pushbackInputStream.available() >= 1 && sizeOfBufferRead > TRUNCATION_SUFFIX.length();
        // construct a string of sizeOfBufferRead number of characters or maxBytesToRead-TRUNCATION_SUFFIX characters (if truncated) to ensure that truncated string including the suffix TRUNCATION_SUFFIX is still within the limits
        int truncatedBufferSize = hasMoreBytes ? sizeOfBufferRead - TRUNCATION_SUFFIX.length() : sizeOfBufferRead;
        // Decode the bytes as UTF-8
        String responseBodyAsString = new String(buffer, 0, truncatedBufferSize, "UTF-8");
        // Example with a limit of 16384: a full read with bytes still available decodes 16381
        // bytes and appends "...", so the preview stays at 16384 characters at most. A limit of
        // three or less never gets the suffix.
        StringBuilder sb = new StringBuilder(responseBodyAsString);
        if (hasMoreBytes) {
            sb.append(TRUNCATION_SUFFIX);
        }
        // Push the buffer that was already read and consumed into the pushback stream
        pushbackInputStream.unread(buffer, 0, sizeOfBufferRead);
        return sb.toString();
    }

    private static final String TRUNCATION_SUFFIX = "...";

    /**
     * Method to process attachment and return the sys_id of the newly added attachment
     *
     * @param httpResponse Http Response object
     * @throws IOException   Returns an IOException
     * @throws OpException   Returns an OpException
     */
    protected void processResponseAttachment(IHTTPResponse httpResponse) throws IOException, OpException {
        // set response stream and body
        responseStream().value(EMPTY_STRING);
        // Both outputs are emptied before validation, so a failure leaves neither holding a stale
        // value. On success, the body output holds the new attachment's sys_id.
        responseBody().value(EMPTY_STRING);

        //checks for inputs for attachment save
        if (!isFilled(attachment_file_name())) {
            throw getOpExceptionWithMessage(RESPONSE_ATTACHMENT_NAME_MISSING_MSG);
        }

        // The input counts as filled even when it is false, so its value still has to be checked.
        // A temporary attachment needs no record and is tied to the root context id.
        boolean isTemporaryAttachment = (isFilled(isTemporaryAttachment()) && (Boolean) isTemporaryAttachment().value());

        if (!isTemporaryAttachment && !isFilled(attachment_file_record())) {
            String errMsg = String.format(RESPONSE_ATTACHMENT_RECORD_DETAILS_MISSING_MSG, attachment_file_name().value());
            throw getOpExceptionWithMessage(errMsg);
        }
        ISysAttachmentWrapper sysAttachmentWrapper = executionContext().getInstance(ISysAttachmentWrapper.class);
        try {
            fStreamSizeBytes = httpResponse.getResponseLength();
            SysAttachmentMetadata sysAttachmentMetadata;
            if (isTemporaryAttachment) {
                sysAttachmentMetadata = getTempSysAttachmentMetadata((String) attachment_file_name().value(),
                        executionContext().rootContextId(), httpResponse.getHeader("Content-Type"), getResponseSize(httpResponse));
            }
            else {
                sysAttachmentMetadata = getSysAttachmentMetadata(attachment_file_record(),
                        (String) attachment_file_name().value(), httpResponse.getHeader("Content-Type"), getResponseSize(httpResponse));
            }
            String retreivedId = sysAttachmentWrapper.saveResponseAsAttachment(getResponseInputStream(httpResponse), sysAttachmentMetadata);
            responseBody().value(retreivedId);
        } catch (AttachmentException | IOException e) {
            String errorMsg = String.format(ATTACHMENT_CREATION_ERROR_MSG, e.getMessage());
            throw getOpExceptionWithMessage(errorMsg);
        }
    }

    /**
     * Gets the httpResponse as input stream
     *
     * @param response the Http Response
     * @return returns the input stream
     * @throws IOException
     */
    private InputStream getResponseInputStream(IHTTPResponse response) throws IOException {
        // Content-Encoding is matched by case-sensitive substring. A match wraps the body in a
        // gzip decompressor.
        if (StringUtil.notNil(response.getHeader("Content-Encoding")) && response.getHeader("Content-Encoding").contains("gzip")) {
            return new GZIPInputStream(response.getBodyAsStream());
        }
        return response.getBodyAsStream();
    }

    /**
     * Creates and populates SysAttachmentMetadata with input values.
     *
     * @param attachmentRecord the Glide Record on which attachment needs to be stored
     * @param fileName         Name of the file
     * @param contentType      Type of content
     * @param contentLength    Length of content
     * @return returns SysAttachmentMetadata with values set
     * @throws AttachmentException
     */
    SysAttachmentMetadata getSysAttachmentMetadata(InVal attachmentRecord, String fileName, String contentType, long contentLength)
            throws AttachmentException {
        Object inVal = attachmentRecord.value();
        // Only record proxies and GlideRecords are accepted. For a proxy, the first id is used as
        // the row sys_id.
        if (!(inVal instanceof IGRProxy)
                && !(inVal instanceof IGlideRecord)) {
            throw new AttachmentException(MessageFormat.format(RECORD_BAD_FORMAT, fileName));
        }
        String tableName = null;
        String rowSysId = null;
        if (inVal instanceof IGRProxy) {
            IGRProxy grProxy = (IGRProxy) inVal;
            tableName = grProxy.getTable();
            rowSysId = grProxy.ids().get(0);
        } else if (inVal instanceof IGlideRecord) {
            IGlideRecord glideRecord = (IGlideRecord) inVal;
            tableName = glideRecord.getTableName();
            rowSysId = glideRecord.getValue("sys_id");
        }
        return new SysAttachmentMetadata.Builder()
                .withFileName(fileName)
                .withTableName(tableName)
                .withRowSysId(rowSysId)
                .withContentType(contentType)
                .withContentLength(contentLength)
                .build();
    }

    /**
     * Creates and populates temporary SysAttachmentMetadata with input values.
     *
     * @param fileName      Name of the file
     * @param rowSysId      sys_id of the request context
     * @param contentType   Type of content
     * @param contentLength Length of content
     * @return returns SysAttachmentMetadata with values set
     */
    SysAttachmentMetadata getTempSysAttachmentMetadata(String fileName, String rowSysId, String contentType, long contentLength)
            throws AttachmentException {
        return new SysAttachmentMetadata.Builder()
                .withTemporary(true)
                .withRowSysId(rowSysId)
                .withFileName(fileName)
                .withContentType(contentType)
                .withContentLength(contentLength)
                .build();
    }

    /**
     * Gets the response size either from response length property or response headers
     *
     * @param httpResponse The httpResponse object to be used
     * @return returns the size of the response (long)
     */
    private long getResponseSize(IHTTPResponse httpResponse) {
        long result = httpResponse.getResponseLength();
        // Lengths below 1 are treated as unknown and replaced by the Content-Length header.
        // Example: length 0 with header "512" gives 512. A missing or non-numeric header gives -2.
        if (result < 1) {
            result = NumberUtils.toLong(httpResponse.getHeader("Content-Length"), -2);
        }
        return result;
    }

    /**
     * For a successful HTTP response, the status code is between 200 - 299.
     * If there is no status code like in case of SSLError, return false.
     *
     * @return returns true if the status code is in 2xx range, else false
     */
    protected boolean isStatusCodeSuccess() {
        if (statusCode() != null && statusCode().value() != null) {
            int statusCode = (Integer) statusCode().value();
            if (statusCode >= 200 && statusCode < 300) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Method to return an OpException instance with the error message set
     *
     * @param errorMsg The error message
     * @return Returns OpException instance with the input message
     */
    private OpException getOpExceptionWithMessage(String errorMsg) {
        // Sets the error message output as a side effect. Callers still have to throw the returned
        // exception.
        errorMessage().value(errorMsg);
        return new OpException(errorMsg);
    }

    /**
     * Checks if the input is present and set
     *
     * @param iv Input value
     * @return Returns true if input is present else false.
     */
    protected boolean isFilled(InVal iv) {
        if (iv != null && iv.value() != null) {
            // Only an empty String counts as unfilled. Any other non-null value, including Boolean
            // false, counts as filled.
            if (iv.value() instanceof String && ((String) iv.value()).isEmpty()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @return the connection alias input name to be used from operation
     */
    @Override
    public String getConnectionAliasInputName() {
        return "connection_alias";
    }

    /**
     * @return the credential alias input name to be used from operation
     */
    @Override
    public String getCredentialAliasInputName() {
        return "credential_alias";
    }

    /**
     * Method to initiate a retry for HTTP Operations
     *
     */
    private void retryForHttpOp() throws OpException, AttachmentException, HttpOperationException, IOException {
        // Non-streaming operations use the inherited retry mechanism. Streaming ones retry in
        // place on the current thread.
        if (!(Boolean) isStreaming().value()) {
            retry();
        }
        else {
            retryForStreaming();
        }
    }

    /**
     * Method to retry in place when streaming is enabled.
     */
    private void retryForStreaming() throws OpException, AttachmentException, HttpOperationException, IOException {
        updateRetryCount();
        waitUsingThreadSleep();
        requestAndProcessResponse();
    }

    /**
     * Using Thread Sleep to pause between retries for Streaming
     */
    private void waitUsingThreadSleep() {
        try {
            // The starting interval is in seconds. An interruption is logged and the thread's
            // interrupt flag restored; the request is sent again straight away.
            Thread.sleep(retryInfo.getStartingInterval() * 1000L);
        } catch (InterruptedException e) {
            logger().warn(DELAY_THREAD_INTERRUPTED);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Method to check retry conditions
     *
     * @return returns true if any of the retryConditions are true else false.
     */
    @Override
    public boolean checkRetryConditions() {
        // A null retryInfo means retries are off, including when setRetryInfo discarded an invalid
        // configuration.
        if (retryInfo == null) {
            return false;
        }
        HttpRetryConditionalExpressionHelper retryCEHelper = buildHttpRetryConditionalExpressionHelper();
        return retryCEHelper.evaluateConditions();
    }

    /**
     * To be implemented by child ops
     *
     * @return
     */
    protected abstract HttpRetryConditionalExpressionHelper buildHttpRetryConditionalExpressionHelper();

    @Override
    public void setRetryInfo() {
        // Invalid retry settings are discarded by setting retryInfo to null, which disables
        // retries without failing the operation. The starting interval is checked first because
        // the total time below multiplies by it.
        super.setRetryInfo();
        if (retryInfo == null) {
            return;
        }
        Boolean isStreaming = (Boolean) isStreaming().value();
        if (retryInfo.getStartingInterval() == null) {
            logger().warn(RETRY_INFO_PARAMETER_NULL);
            retryInfo = null;
            return;
        }
        // Streaming supports only a fixed interval, because the in-place retry always sleeps for
        // the starting interval.
        if (isStreaming && (retryInfo.getRetryStrategy() != RetryInfo.RetryStrategy.FIXED_TIME_INTERVAL)) {
            logger().warn(STREAMING_RETRY_STRATEGY_NOT_FIXED_TIME_INTERVAL);
            retryInfo = null;
            return;
        }

        // Worst-case total wait in seconds. Example: 5 retries at 6 s is 30, allowed for
        // streaming, while 5 at 7 s is 35 and rejected. Without streaming the cap is 86400, so 24
        // retries at 3600 s pass and 25 do not.
        long maxRetryTime = retryInfo.getRetryCount().intValue() * retryInfo.getStartingInterval();
        if (isStreaming && maxRetryTime > STREAMING_MAX_RETRY_TIME) {
            logger().warn(STREAMING_RETRY_MAX_TIME_BEYOND_30_SECONDS);
            retryInfo = null;
            return;
        }
        if (!isStreaming && maxRetryTime > MAX_RETRY_TIME) {
            logger().warn(RETRY_MAX_TIME_BEYOND_24_HOURS);
            retryInfo = null;
        }
    }

    /**
     * Method to set end point for the operation
     *
     * @param connectionInfo Connection Info
     * @return Returns Http URL
     * @throws OpException - Thrown in case of validation error.
     */
    protected abstract String validateAndRetrieveEndPoint(IConnectionInfo connectionInfo) throws OpException;
    
    /**
     * Method to initiate request
     * @return Http Response
     * @throws OpException Thrown in case of any error during the request
     * @throws AttachmentException Thrown in case of issue with creating attachment
     * @throws HttpOperationException Thrown in case of error during communication
     */
    protected abstract IHTTPResponse doRequest() throws OpException, AttachmentException, HttpOperationException;

    /**
     * Method to process response
     *
     * @param httpResponse Response from the Communication
     * @throws IOException Thrown in case of issue with reading/writing streams
     * @throws OpException Thrown in case of issue during processing
     */
    protected abstract void processResponse(IHTTPResponse httpResponse) throws IOException, OpException;

    /**
     * @return user entered host address
     */
    protected abstract String getHost();
    
    /**
     * Method to get the error message from the operation to set if the operation fails
     *
     * @return Returns error message from the child class
     */
    protected abstract String getRequestErrorMessage();
    
    /**
     * Method to apply query parameters.
     */
    protected void applyQueryParameters() throws IOException {
        // To be implemented by child classes.
    }

    /**
     *
     * @return Max Response Size from the operation
     */
    protected abstract int getMaxResponseLength();

}
