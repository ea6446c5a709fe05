package com.draritra.process_flow.model;

import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

/**
 * Directive stores each parameter as both an output and an input under one name.
 */
public interface IDirective {

	/**
	 * retrieve a parameter by name that is being passed to /repeat condition or /if condition.
	 */
	public OutVal parameter(String name);
	
	/**
	 * add a named parameter with a value, to be passed into /repeat condition and /if conditions
	 */
	public InVal addParameter(String name, Object value);
	
	/**
	 * add a named parameter, to be passed into your /repeat condition or /if condition
	 */
	public InVal addParameter(String name);
	
}
