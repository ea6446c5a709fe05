package com.draritra.process_flow.model;

import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

/**
 * When a component's signature has inputs and outputs that change dynamically.
 * It goes beyond just defining static inputs or outputs. 
 */
public interface IDynamicSignature extends IComponentSignature {

	/**
	 * adds a new Input variable to this component
	 */
	public InVal addInput(String name);
	/**
	 * Block sends inputs to its start directive and outputs to its end directive, with
	 * defaultValue passed on as the parameter value.
	 */
	public InVal addInput(String name, Object defaultValue);
	
	public OutVal addOutput(String name);
	public OutVal addOutput(String name, Object defaultValue);
	

}
