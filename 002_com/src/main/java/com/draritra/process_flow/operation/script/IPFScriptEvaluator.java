/*
 * Contract for running a Script against an operation's data and returning whatever the evaluation
 * produces.
 */
package com.draritra.process_flow.operation.script;

import com.draritra.process_flow.engine.OpDatum;

public interface IPFScriptEvaluator {
	public static final String OUTPUTS = "outputs";
	public static final String SCRIPT = "script";
	public static final String INPUTS = "inputs";
	
	Object runScript(Script script,OpDatum opData);
}
