package com.draritra.process_flow.model;

/**
 * The <code>Environment</code> enum defines where an action should run, on the instance or on an associated MID Server. 
 */
public enum Environment {

	/**
	 * A step in the plan that runs on an associated MID Server.
	 */
	MID,
	
	/**
	 * A step in the plan that runs on the Glide layer on a Now Platform instance.
	 */
	GLIDE,
	
	/**
	 * A step that can be run either on a MID Server or on the Glide layer on a Now Platform instance.
	 */
	ANY
	
}
