/*
 * Holds integration metrics for one execution, such as host name, input and output payload sizes,
 * connection and credential sys_ids and retry details. Values are written through setters and
 * serialized by Jackson under the JSON names in the annotations.
 */
package com.draritra.process_flow.integration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IntegrationMetadata {
	@JsonProperty("hostname")
	String fHostname;
	
	/**
	 * Primitive long, so an unset size defaults to 0, while the Integer retry fields stay null
	 * until set.
	 */
	@JsonProperty("inputPayloadSize")
	long fInputPayloadSize;
	
	@JsonProperty("outputPayloadSize")
	long fOutputPayloadSize;
	
	/**
	 * The JSON key is connection, not the field name.
	 */
	@JsonProperty("connection")
	String fConnectionSysId;
	
	@JsonProperty("credential")
	String fCredentialSysId;

	@JsonProperty("retryCount")
	Integer fRetryCount;

	@JsonProperty("retryableOpExecMode")
	String fRetryableOpExecMode;

	@JsonProperty("totalRetryCount")
	Integer fTotalRetryCount;
	
	public void setInputPayloadSize(long value) {
		fInputPayloadSize = value;
	}
	
	public void setOutputPayloadSize(long value) {
		fOutputPayloadSize = value;
	}
	
	public void setConnectionSysId(String fConnection) {
		this.fConnectionSysId = fConnection;
	}
	
	public void setCredentialSysId(String credential) {
		this.fCredentialSysId = credential;
	}
	
	public void setHostname(String hostname) {
		this.fHostname = hostname;
	}

	public void setRetryCount(Integer retryCount) {
		fRetryCount = retryCount;
	}

	public void setRetryableOpExecMode(String retryableOpExecMode) {
		fRetryableOpExecMode = retryableOpExecMode;
	}

	public void setTotalRetryCount(Integer totalRetryCount) {
		fTotalRetryCount = totalRetryCount;
	}
}
