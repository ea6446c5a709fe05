package com.draritra.process_flow.engine;

import com.glide.util.IGlideRecord;

import org.apache.commons.lang.StringUtils;

/**
 * Each constant carries the lower-case name used in requests and the table its records live in.
 */
public enum FlowObjectType {
	ACTION ("action", "sys_hub_action_type_definition"),
	SUBFLOW ("subflow", "sys_hub_flow"),
	/**
	 * FLOW and SUBFLOW share a table; only the record's "type" field tells them apart.
	 */
	FLOW ("flow", "sys_hub_flow");
	
	
	private String name;
	private String table;
	
	private FlowObjectType(String name, String table) {
		this.name = name;
		this.table = table;
	}
		
	/**
	 * Returns the lower-case name, not the constant name, so it cannot be fed back to valueOf.
	 */
	public String toString() {
		return name;
	}
	
	public String toCapitalized() {
		return StringUtils.capitalize(name);
	}
	
	public String getTable() {
		return table;
	}
	
	public String getName()
	{
	    return this.name;
	}
	
	/**
	 * Only FLOW lacks an output section; ACTION and SUBFLOW have one.
	 */
	public boolean hasOutputSection()
    {
	    if (this == FLOW)
            return false;
	    
	    return true;
    }
	
	/**
	 * @param flowObjectType the type name, case insensitive.
	 * @return the matching flow object type.
	 * @throws IllegalArgumentException if the type name is unknown.
	 */
	public static FlowObjectType getFlowObjectType(String flowObjectType) {

		// Matching ignores case; a null argument throws NullPointerException from toLowerCase.
		switch(flowObjectType.toLowerCase()) {
		case "flow":
			return FlowObjectType.FLOW;
		case "subflow":
			return FlowObjectType.SUBFLOW;
		case "action":
			return FlowObjectType.ACTION;
		default: 
			throw new IllegalArgumentException("Unknown flow object type " + flowObjectType);
		}
	}
	
	
	/**
	 * With the invariant that the flow object can either be of type action, subflow, or flow,
	 * get the type via calling getTableName() on the GlideRecord. If it is an action, the return value
	 * will be action. Otherwise the type is read from the record's "type" field.
	 * 
	 * @param flowObjectRecord the flow object record.
	 * @return the flow object type of the record.
	 */
	public static FlowObjectType getFlowObjectTypeViaGlideRecord(IGlideRecord flowObjectRecord) {
		String tableName = flowObjectRecord.getTableName();

		// Any table other than the action table falls through to the "type" field, which must hold
		// flow, subflow or action or an IllegalArgumentException follows.
		if ("sys_hub_action_type_definition".equals(tableName)) {
			return FlowObjectType.ACTION;
		} else {
			String type = flowObjectRecord.getValue("type");

			return getFlowObjectType(type);
		}
	}
}
