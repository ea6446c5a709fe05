/*
 * Holds the probe time and the result rows of a PowerShell run, each row a string map, plus an
 * optional error message.
 */
package com.draritra.process_flow.operation.powershell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PowerShellOpOutput {

	private String fProbeTime;
	private String fExecutionError;
	
	// Result objects in the order they were produced
	private List<Map<String, String>> fResults = new ArrayList<Map<String, String>>();

	public String getProbeTime() {
		return fProbeTime;
	}

	public void setProbeTime(String fProbeTime) {
		this.fProbeTime = fProbeTime;
	}

	public List<Map<String, String>> getResults() {
		return fResults;
	}

	public void setResults(List<Map<String, String>> fResults) {
		this.fResults = fResults;
	}
	
	/**
	 * Any non-null message, even an empty one, counts as an error, and passing null to
	 * setExecutionError clears it.
	 */
	public boolean isExecutionError() {
		return (fExecutionError != null);		
	}
	
	public void setExecutionError(String message) {
		fExecutionError = message;
	}
	
	public String getExecutionError() {
		return fExecutionError;
	}
}
