/*
 * Declares the named inputs and outputs of an HTTP-style component signature. String constants
 * give each value's name, and every default accessor passes a name both to its @ValInfo annotation
 * and to the inherited input or output lookup, returning an InVal or OutVal. A few accessors take
 * their names from IntegrationConstants instead of this interface. Because the annotation and the
 * lookup share one constant, renaming a constant changes both together and keeps them in step.
 */
package com.draritra.process_flow.operation.signature;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

public interface IHttpOperationSignature extends IComponentSignature
{
	/**
	 * Inputs
	 */
	String INPUT_REQUEST_BODY = "body";

	String INPUT_HEADERS = "headers";

	String INPUT_QUERY_PARAMS = "query_params";

	String INPUT_HTTP_METHOD = "http_method";

	String INPUT_RESOURCE_PATH = "resource_path";

	/**
	 * Named without the INPUT_ prefix but read as an input by connectionAlias(); the same holds
	 * for BASE_URL and the multipart names below.
	 */
	String CONNECTION_ALIAS = "connection_alias";

	String CREDENTIAL_ALIAS = "credential_alias";

	/**
	 * Its value "connection" is the same string as
	 * IntegrationConstants.CONNECTION_CONFIGURATION_TYPE, so the two names cannot be told apart by
	 * value alone.
	 */
	String INPUT_CONNECTION = "connection";

	String BASE_URL = "base_url";

	/**
	 * Names from here to OUTPUT_RESPONSE_HEADERS are used by the OutVal accessors at the end of
	 * the interface rather than by input accessors.
	 */
	String OUTPUT_STATUS_CODE = "status_code";

	String OUTPUT_RESPONSE_BODY = "response_body";

	String OUTPUT_ERROR_MESSAGE = "error_message";

	String OUTPUT_ERROR_CODE = "error_code";

	String OUTPUT_RESPONSE_HEADERS = "response_headers";

	/**
	 * Multipart Inputs
	 */
	String REQUEST_TYPE = "request_type";

	String ATTACHMENT_FILE_NAME = "attachment_file_name";

	String ATTACHMENT_FILE_RECORD = "attachment_file_record";

	String SAVE_RESPONSE_AS_ATTACHMENT = "save_response_as_attachment";

	String MULTIPART_SOURCES_STRING = "multipart_sources_string";

	String ATTACHMENT_ID = "attachment_id";
	
	/**
	 * Unlike the other names, this value keeps URL in upper case, so any caller that spells it out
	 * must match that case.
	 */
	String FORM_URL_ENCODED_MAP = "form_URL_encoded_map";

	String IS_STREAMING = "is_streaming";

	String IS_TEMPORARY_ATTACHMENT = "is_temporary_attachment";

	String OUTPUT_RESPONSE_STREAM = "response_stream";

	
	/**
	 * Takes its name from IntegrationConstants rather than this interface, so the input is
	 * "integration_con_data"; useMid() and capabilities() follow the same pattern.
	 */
	@ValInfo(name = IntegrationConstants.INTEGRATION_DATA)
	default InVal integrationInfo (){
		return input(IntegrationConstants.INTEGRATION_DATA);
	}
	
	@ValInfo(name = IHttpOperationSignature.CONNECTION_ALIAS)
	default InVal connectionAlias()
	{
		return input(IHttpOperationSignature.CONNECTION_ALIAS);
	}

	@ValInfo(name = IHttpOperationSignature.INPUT_CONNECTION)
	default InVal connection()
	{
		return input(IHttpOperationSignature.INPUT_CONNECTION);
	}

	@ValInfo(name = IHttpOperationSignature.INPUT_RESOURCE_PATH)
	default InVal resourcePath()
	{
		return input(IHttpOperationSignature.INPUT_RESOURCE_PATH);
	}

	@ValInfo(name = IHttpOperationSignature.INPUT_HTTP_METHOD)
	default InVal httpMethod()
	{
		return input(IHttpOperationSignature.INPUT_HTTP_METHOD);
	}

	@ValInfo(name = IHttpOperationSignature.INPUT_REQUEST_BODY)
	default InVal content()
	{
		return input(IHttpOperationSignature.INPUT_REQUEST_BODY);
	}

	@ValInfo(name = IHttpOperationSignature.INPUT_QUERY_PARAMS)
	default InVal queryParams()
	{
		return input(IHttpOperationSignature.INPUT_QUERY_PARAMS);
	}

	@ValInfo(name = IHttpOperationSignature.INPUT_HEADERS)
	default InVal headers()
	{
		return input(IHttpOperationSignature.INPUT_HEADERS);
	}

	@ValInfo(name = IHttpOperationSignature.BASE_URL)
	default InVal baseURL()
	{
		return input(IHttpOperationSignature.BASE_URL);
	}
	
	@ValInfo(name = IntegrationConstants.USE_MID)
	default InVal useMid(){
		return input(IntegrationConstants.USE_MID);
	}
	
	@ValInfo(name = IntegrationConstants.CAPABILITIES)
	default InVal capabilities(){
		return input(IntegrationConstants.CAPABILITIES);
	}
	
	/**
	 * Multipart inputs
	 */
	
	@ValInfo(name = IHttpOperationSignature.REQUEST_TYPE)
	default InVal requestType(){
		return input(IHttpOperationSignature.REQUEST_TYPE);
	}
	
	@ValInfo(name = IHttpOperationSignature.MULTIPART_SOURCES_STRING)
	default InVal multipartSourceString(){
		return input(IHttpOperationSignature.MULTIPART_SOURCES_STRING);
	}
	
	@ValInfo(name = IHttpOperationSignature.ATTACHMENT_ID)
	default InVal attachmentId(){
		return input(IHttpOperationSignature.ATTACHMENT_ID);
	}
	
	@ValInfo(name = IHttpOperationSignature.FORM_URL_ENCODED_MAP)
	default InVal formURLEncodedMap(){
		return input(IHttpOperationSignature.FORM_URL_ENCODED_MAP);
	}
	
	/**
	 * The annotation uses the literal "application" while the lookup uses
	 * IntegrationConstants.APPLICATION; they agree only because that constant holds the same text,
	 * so a change to one needs the other.
	 */
	@ValInfo(name = "application")
	default InVal application(){
		return input(IntegrationConstants.APPLICATION);
	}
	
	/**
	 * Unqualified names such as ATTACHMENT_FILE_NAME resolve to this interface's own constants,
	 * the same values as the qualified form used above.
	 */
	@ValInfo(name = ATTACHMENT_FILE_NAME)
	default InVal attachment_file_name(){
		return input(ATTACHMENT_FILE_NAME);
	}
	
	@ValInfo(name = ATTACHMENT_FILE_RECORD)
	default InVal attachment_file_record(){
		return input(ATTACHMENT_FILE_RECORD);
	}
	
	@ValInfo(name = SAVE_RESPONSE_AS_ATTACHMENT)
	default InVal saveResponseAsAttachment(){
		return input(SAVE_RESPONSE_AS_ATTACHMENT);
	}

	@ValInfo(name = IS_STREAMING)
	default InVal isStreaming(){
		return input(IS_STREAMING);
	}

	@ValInfo(name = IS_TEMPORARY_ATTACHMENT)
	default InVal isTemporaryAttachment(){
		return input(IS_TEMPORARY_ATTACHMENT);
	}
	
	/**
	 * Outputs
	 */
	@ValInfo(name = IHttpOperationSignature.OUTPUT_RESPONSE_BODY)
	default OutVal responseBody()
	{
		// Output accessors call output() rather than input(), so this name and the ones that
		// follow are looked up as outputs, not inputs.
		return output(IHttpOperationSignature.OUTPUT_RESPONSE_BODY);
	}

	@ValInfo(name = IHttpOperationSignature.OUTPUT_STATUS_CODE)
	default OutVal statusCode()
	{
		return output(IHttpOperationSignature.OUTPUT_STATUS_CODE);
	}

	@ValInfo(name = IHttpOperationSignature.OUTPUT_RESPONSE_HEADERS)
	default OutVal responseHeaders()
	{
		return output(IHttpOperationSignature.OUTPUT_RESPONSE_HEADERS);
	}

	@ValInfo(name = IHttpOperationSignature.OUTPUT_ERROR_CODE)
	default OutVal errorCode()
	{
		return output(IHttpOperationSignature.OUTPUT_ERROR_CODE);
	}

	@ValInfo(name = IHttpOperationSignature.OUTPUT_ERROR_MESSAGE)
	default OutVal errorMessage()
	{
		return output(IHttpOperationSignature.OUTPUT_ERROR_MESSAGE);
	}

	@ValInfo(name = IHttpOperationSignature.OUTPUT_RESPONSE_STREAM)
	default OutVal responseStream()
	{
		return output(IHttpOperationSignature.OUTPUT_RESPONSE_STREAM);
	}

}
