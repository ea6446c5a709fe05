/*
 * Shared string constants: table and field names for flow contexts and subflow plans, map keys for
 * alias, MID name and state, and relative API path templates filled in with String.format.
 */
package com.draritra.process_flow.integration;

public interface IntegrationHubMidChannelConstants {
	
	public final static String PF_CONTEXT_TABLE = "sys_flow_context";
	public final static String SUBFLOW_PLAN_TABLE = "sys_flow_subflow_plan";
	public final static String PF_PLAN_FIELD = "plan";
	public final static String CONTEXT_ID = "contextId";
	public final static String SUBFLOW_PLAN_ID = "subflowPlanId";
	
	public final static String ALIAS_ID = "aliasId";
	public final static String MID_NAME = "midName";
	public static final String IS_ERROR_STATE = "isErrorState";
	public static final String STATE = "state";
	public static final String ERROR = "ERROR";
	public static final String NOW = "now";
	
	public static final String HUB = "hub";
	public static final String INTEGRATION = "integration";
	/**
	 * Expands to integration/%s; for example, formatting it with alias id abc gives
	 * integration/abc.
	 */
	public static final String INTEGRATION_ALIAS_API = INTEGRATION + "/%s";
	public static final String PLAN_API = "plan/%s";
	public static final String SUBFLOW_PLAN_API = "subflow/%s";
	public static final String PLAN_LOGS_API = "plan/%s/logs";
	public static final String METRICS_API = "metrics";
	public final static String STAGE_API = "stage";
	public final static String STAGE_DATA_LISTENER = "listener";
	public final static String STAGE_DATA_STAGE = "stage";
	
}
