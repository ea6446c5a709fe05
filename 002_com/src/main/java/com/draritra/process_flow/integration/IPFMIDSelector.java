/*
 * Declares how a MID server name is chosen from one candidate connection or a list of them,
 * optionally with a minimum status, throwing NoSuitableMidServerFoundException when none
 * qualifies.
 */
package com.draritra.process_flow.integration;

import com.draritra.automation_common.integration.exceptions.NoSuitableMidServerFoundException;
import com.draritra.core_automation_common.connections.IConnectionInfo;

import java.util.List;

public interface IPFMIDSelector {

	/**
	 * The minimum status a candidate MID server must meet; ANY sets no status requirement.
	 */
	enum MIDStatus{
		UP,	
		DEGRADED_OR_BETTER,
		ANY,
	}
	
	String selectMidServer(List<IConnectionInfo> potentialConns ) throws NoSuitableMidServerFoundException;
	
	String selectMidServer(List<IConnectionInfo> potentialConns, MIDStatus minMidStatus ) throws NoSuitableMidServerFoundException;
	
	String selectMidServer(IConnectionInfo potentialConn, MIDStatus minMidStatus ) throws NoSuitableMidServerFoundException;
	
	String selectMidServer(IConnectionInfo potentialConn) throws NoSuitableMidServerFoundException;
}
