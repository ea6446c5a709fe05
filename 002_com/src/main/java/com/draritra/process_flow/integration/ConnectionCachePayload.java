/*
 * Holds one connection-cache change: an optional new IntegrationInfo with the sys_id that was
 * added, plus a sys_id whose cached item should be dropped. Constructors cover the remove-only and
 * add-or-replace cases, and the plain accessors check nothing.
 */
package com.draritra.process_flow.integration;

public class ConnectionCachePayload {
	
	public ConnectionCachePayload() { }
	
	/**
	 * Remove-only payload: the integration info and the added sys_id stay null.
	 */
	public ConnectionCachePayload(String pRemoveSysId) {
		fRemoveSysId = pRemoveSysId;
	}

	/**
	 * pNewConn is kept as the integration info, and none of the three arguments is checked for
	 * null.
	 */
	public ConnectionCachePayload(IntegrationInfo pNewConn, String pAddSysId, String pRemoveSysId) {
		fIntegrationInfo = pNewConn;
		fAddSysId = pAddSysId;
		fRemoveSysId = pRemoveSysId;
	}

	public IntegrationInfo getIntegrationInfo() {
		return fIntegrationInfo;
	}

	public void setIntegrationInfo(IntegrationInfo integrationInfo) {
		this.fIntegrationInfo = integrationInfo;
	}

	public String getAddSysId() {
		return fAddSysId;
	}

	public void setAddSysId(String addSysId) {
		this.fAddSysId = addSysId;
	}

	public String getRemoveSysId() {
		return fRemoveSysId;
	}

	public void setRemoveSysId(String removeSysId) {
		this.fRemoveSysId = removeSysId;
	}




	private IntegrationInfo fIntegrationInfo;
	private String fAddSysId;		// sys_id of a connection that was created or changed
	private String fRemoveSysId;		// sys_id of a connection whose cached item should be removed

}
