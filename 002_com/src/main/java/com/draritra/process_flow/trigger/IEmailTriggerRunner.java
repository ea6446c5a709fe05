/*
 * Runs an email trigger and reports whether processing should stop.
 */
package com.draritra.process_flow.trigger;

public interface IEmailTriggerRunner 
{
	final String STOP_PROCESSING_TRIGGER_SYS_ID = "stop_processing_trigger_sys_id";
	
	void run();
	
	boolean isStopProcessing();

}
