/*
 * Carries the text of one script run, its input and output maps, and an ordered map of named
 * context variables for an IPFScriptEvaluator to read.
 */
package com.draritra.process_flow.operation.script;

import java.util.LinkedHashMap;
import java.util.Map;

public class Script {

	private String fScript;
	/**
	 * Both maps stay null until their setters run; ScriptOperation.run sets them before
	 * evaluation.
	 */
	private Map<String, Object> fScriptInputs;
	private Map<String, Object> fScriptOutputs;
	/**
	 * Final and created empty, so getContext hands out the same map each time; it keeps insertion
	 * order, and adding an existing name replaces that entry's value.
	 */
	private final Map<String, Object> fContext = new LinkedHashMap<>();
	
	public Script(String script) {
		this.fScript = script;
	}
	
	public Map<String, Object> getScriptInputs() {
		return fScriptInputs;
	}
	public void setScriptInputs(Map<String, Object> fScriptInputs) {
		this.fScriptInputs = fScriptInputs;
	}
	public Map<String, Object> getScriptOutputs() {
		return fScriptOutputs;
	}
	public void setScriptOutputs(Map<String, Object> fScriptOutputs) {
		this.fScriptOutputs = fScriptOutputs;
	}

	public String getScript() {
		return fScript;
	}

	/**
	 * The evaluator exposes each context entry to the script as a variable of that name.
	 */
	public void addToContext(String name, Map<String, Object> value) {
		fContext.put(name, value);
	}

	public Map<String, Object> getContext() {
		return fContext;
	}
	
	
}
