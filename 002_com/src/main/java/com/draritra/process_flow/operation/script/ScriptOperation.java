/*
 * Runs a user-supplied script as a process operation: run() passes every non-reserved input and an
 * empty output map to the IPFScriptEvaluator taken from the execution context, then copies the
 * returned map into the declared outputs. getEnvironment() picks where the operation executes from
 * the required_run_time and mid_selection_type inputs, and it calls getIntegrationInfo() to
 * resolve a MID environment when one is needed. A failing script comes back as an Exception
 * object, which is turned into an OpException whose message is built by getErrorMessage().
 */
package com.draritra.process_flow.operation.script;

import com.glide.util.StringUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IIntegrationInfoResolver;
import com.draritra.process_flow.integration.IntegrationDataUtil;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.ConsString;

public class ScriptOperation extends Operation {
	
	private static final String ANY_MID = "any";
	public static final String OUTPUTS = "outputs";
	public static final String SCRIPT = "script";
	public static final String INPUTS = "inputs";
	private static final String ERROR = "Error: ";
	private static final String DETAIL = "Detail: ";
	private static final String REQUIRED_RUNTIME_SYSTEM = "required_run_time";
	private static final String CONNECTION_ALIAS = "connection_alias";
	private static final String MID_RUN_TIME = "mid";
	private static final String VANILLA_RUN_TIME = "vanilla";
	private static final String MID_SELECTION_TYPE = "mid_selection_type";
	/**
	 * These inputs steer the operation itself, and getScriptInputs leaves them out: given the
	 * inputs script, host and count, the script sees only count.
	 */
	private static final List<String> RESERVED_INPUTS = ImmutableList.of(SCRIPT, REQUIRED_RUNTIME_SYSTEM, MID_SELECTION_TYPE, CONNECTION_ALIAS,
			"host", "application", "capabilities");

	/**
	 * 
	 * @param opData
	 *            Details about the current process operation
	 * @param processEngine
	 *            The Process Flow engine executing the current operation
	 */
	public ScriptOperation(final OpDatum opData, final IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	public PAEnvironment getEnvironment() {
		final PAEnvironment currentEnv = executionContext().currentEnvironment();

		// When the operation is already on a MID and any MID will do, the current environment is
		// kept and no integration lookup takes place.
		if (Environment.MID.equals(currentEnv.getEnv()) && canRunOnAnyMid()) {
			return currentEnv;
		}

		// getInputValue yields null for a missing input, and the constant-first equals checks
		// below accept that, so an unset runtime falls through to GLIDE.
		final String runTimeRequired = getInputValue(REQUIRED_RUNTIME_SYSTEM);
		
		if (VANILLA_RUN_TIME.equals(runTimeRequired)) {
			return new PAEnvironment(Environment.ANY);
		}
		
        if (MID_RUN_TIME.equals(runTimeRequired)) {
            final IntegrationInfo integrationInfo = getIntegrationInfo();
            return integrationInfo.getPAEnvironment();
        } 
        
        return new PAEnvironment(Environment.GLIDE);
        
	}

	private IntegrationInfo getIntegrationInfo() {
		try {
			final IIntegrationInfoResolver provider = executionContext().getInstance(
					IIntegrationInfoResolver.class);
			
			{
				// if requires mid run time with connection inline
				if ("define_connection_inline".equals(getInputValue(MID_SELECTION_TYPE))) {
					// The connection details come from this operation's own inputs, with use_mid
					// set to true on top of them.
					Map<String, String> dataMap = IntegrationDataUtil.buildConnectionDataMap(null, this);
					dataMap.put("use_mid", "true");
					
					IConnectionInfo connectionInfo = new ConnectionInfo(dataMap, null, null);
	
					return IntegrationDataUtil.retrieveUsingConnection(provider, connectionInfo);
				}
				
				// if mid run time is required and any mid may be selected
				if (canRunOnAnyMid()) {
					// No connection inputs are read on this path; the resolver gets a data map
					// built without arguments.
					Map<String, String> dataMap = IntegrationDataUtil.buildConnectionDataMap();
					
					IConnectionInfo connectionInfo = new ConnectionInfo(dataMap, null, null);
	
					return IntegrationDataUtil.retrieveUsingConnection(provider, connectionInfo);
				}
			}
			
			// otherwise the mid is resolved through the connection alias
			Object connAlias = getInputValue(CONNECTION_ALIAS);
			return IntegrationDataUtil.retrieveUsingAlias(provider, connAlias);

		} catch (OpException opEx) {
			// The caller gets an unchecked exception that carries only the OpException message.
			throw new RuntimeException(opEx.getMessage());
		}
	}
	
	/**
	 * Returns null when the input is absent or has no value, and otherwise the value's toString(),
	 * so callers compare plain strings.
	 */
	private String getInputValue(String inputName) {
		InVal input = input(inputName);
		if (input != null && input.hasValue()) {
			return input.value().toString();
		}
		
		return null;
	}
	
	private boolean canRunOnAnyMid() {
		// True only when required_run_time is mid and mid_selection_type is any; an inline or
		// alias selection gives false.
		return MID_RUN_TIME.equals(getInputValue(REQUIRED_RUNTIME_SYSTEM)) && ANY_MID.equals(getInputValue(MID_SELECTION_TYPE));
	}

	@Override
	public void run() throws OpException {
		Map<String, Object> scriptInputs = getScriptInputs();
		Map<String, Object> scriptOutputs = Maps.newHashMap();
		
		String inputScript = getInputValue(SCRIPT);
		
		Script script = new Script(inputScript);
		script.setScriptInputs(scriptInputs);
		script.setScriptOutputs(scriptOutputs);
		
		IPFScriptEvaluator scriptEvaluator = executionContext().getInstance(IPFScriptEvaluator.class);
		// The evaluator may return an Exception, the output Map or anything else, and
		// handleScriptResult sorts these cases out.
		Object scriptResponse = scriptEvaluator.runScript(script,opData());
		handleScriptResult(scriptResponse);
	}

	private void handleScriptResult(Object scriptResult) throws OpException {
		
		if (scriptResult instanceof Exception) {
			String errorMessage = getErrorMessage((Exception)scriptResult);
			Map<String, Object> exceptionData = new HashMap<String,Object>();
			throw new OpException(errorMessage, exceptionData);
		} else if (! (scriptResult instanceof Map)) {
			String errorMessage = "Invalid return type encountered";
			Map<String, Object> exceptionData = new HashMap<String,Object>();
			throw new OpException(errorMessage, exceptionData);
		}
		
		populateOperationOutputVariables((Map<String,Object>)scriptResult);
	}

	
	/**
	 * 
	 * @param scriptResultMap - map the contains the values populated in JS to its corresponding output variables
	 * This method lets the framework know which output variables the user has set and which ones they have not
	 */
	
	private void populateOperationOutputVariables(Map<String,Object> scriptResultMap) {
		Set<String> populatedScriptOutputVars = scriptResultMap.keySet();
		// The key set is copied so that removing a key marks it as populated without touching the
		// operation's own output map.
		Set<String> declaredOutputVars = Sets.newHashSet(outputs().keySet());
		
		for (String key : populatedScriptOutputVars) {
		    OutVal outputVar = output(key);
		    if (outputVar != null) {
		        // A key the script set to null still counts as populated, so its output is passed
		        // null rather than the empty string used below.
		        Object scriptResult = scriptResultMap.get(key);
		        
		        //Explicitly convert rhino's ConsString to String
		        outputVar.value(scriptResult instanceof ConsString ? scriptResult.toString() : scriptResult);
		        declaredOutputVars.remove(key);
		    } else {
		    	// Keys with no matching declared output are only logged.
		    	logger().warn("Encountered undeclared output variable: " + key);
		    }
		}
		
		// For the remaining variables that are yet to be populated set them to an empty String
		for (String key : declaredOutputVars) {
			output(key).value("");
		}
	}

	/**
	 * 
	 * @return Map use to represent the inputs that will be given to the script
	 * We avoid some reserved inputs that will not be used in the script by excluding them. 
	 */
	private Map<String, Object> getScriptInputs() {
		Map<String, Object> scriptInputs = Maps.newHashMap();
		
		Map<String,InVal> opInputs = inputs();
		for (String key : opInputs.keySet()) {
			if (! RESERVED_INPUTS.contains(key)) {
				Object value = opInputs.get(key).value();
				scriptInputs.put(key, value);
			}
		}
		
		return scriptInputs;
	}
	
	private String getErrorMessage(Exception e) {
		String msg = e.getMessage();
		String errorMessage = null;
		if (StringUtil.notNil(msg)) {
			// Drops everything up to the first colon, so "TypeError: x is undefined" becomes
			// "Error:  x is undefined"; a message with no colon stays whole, because indexOf gives
			// -1 and substring starts at 0.
			errorMessage = ERROR + msg.substring(msg.indexOf(":")+1);
		}
		
		String errorDetail = e.getCause() != null ? e.getCause().getMessage() : null;
		if (StringUtil.notNil(errorDetail)) {
			// A cause message is appended after ",Detail: ", giving "Error:  x is
			// undefined,Detail: bad". With no usable main message the prefix is just "Error: ",
			// and when neither message passes the check the method returns null.
			return (errorMessage != null ? errorMessage : ERROR) + "," + DETAIL + errorDetail;
		}
		
		return errorMessage;

	}

}
