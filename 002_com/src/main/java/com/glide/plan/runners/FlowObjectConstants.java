package com.glide.plan.runners;

/**
 * Constants for the FlowObjectAPI
 * 
 */
public final class FlowObjectConstants {

	/**
	 * Table name constants.
	 */
	public static final String SYS_HUB_ACTION_TYPE_DEFINITION = "sys_hub_action_type_definition";
	/**
	 * Same table names that FlowObjectType pairs with its constants; keep both in step.
	 */
	public static final String SYS_HUB_FLOW = "sys_hub_flow";

	/**
	 * FlowObjectAPI specific constants.
	 */
	public static final String SUBFLOW = "subflow";
	/**
	 * These names match the lower-case names that FlowObjectType.getFlowObjectType accepts.
	 */
	public static final String FLOW = "flow";
	public static final String ACTION = "action";

}
