/*
 * Carries the details of a request source (domain, application scope, operation ID, request type
 * and timestamp) as a final, mutable holder with getters, setters and a toString that prints every
 * field.
 */
package com.draritra.process_flow.outbound_source;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants.RequestType;

public final class MIDRequestSource {
	private String fDomain;
	private String fApplicationScope;
	private String fOperationID;
	private RequestType fRequestType;
	private long fTimestamp;

	/**
	 * Leaves the strings and request type null and the timestamp 0 until the setters fill them in.
	 */
	public MIDRequestSource() {

	}

	/**
	 * Stores each argument as given without checks, so nulls are kept.
	 */
	public MIDRequestSource(String domain, String applicationScope, String operationID, RequestType requestType,
			long timestamp) {
		this.fDomain = domain;
		this.fApplicationScope = applicationScope;
		this.fOperationID = operationID;
		this.fRequestType = requestType;
		this.fTimestamp = timestamp;
	}

	public String getDomain() {
		return fDomain;
	}

	public String getApplicationScope() {
		return fApplicationScope;
	}

	public String getOperationID() {
		return fOperationID;
	}

	public RequestType getRequestType() {
		return fRequestType;
	}

	public long getTimestamp() {
		return fTimestamp;
	}

	public void setDomain(String fDomain) {
		this.fDomain = fDomain;
	}

	public void setApplicationScope(String fApplicationScope) {
		this.fApplicationScope = fApplicationScope;
	}

	public void setOperationID(String fOperationID) {
		this.fOperationID = fOperationID;
	}

	public void setRequestType(RequestType fRequestType) {
		this.fRequestType = fRequestType;
	}

	public void setTimestamp(long fTimestamp) {
		this.fTimestamp = fTimestamp;
	}

	/**
	 * Labels each value with its field name, f prefix included, e.g. fTimestamp=0 for a default
	 * instance.
	 */
	@Override
	public String toString() {
		return "MIDRequestSource [fDomain=" + fDomain + ", fApplicationScope=" + fApplicationScope + ", fOperationID="
				+ fOperationID + ", fRequestType=" + fRequestType + ", fTimestamp=" + fTimestamp + "]";
	}

}
