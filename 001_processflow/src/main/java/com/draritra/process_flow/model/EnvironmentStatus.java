/*
 * Two environment status values: SENT_TO_MID, and NONE when no status applies.
 */
package com.draritra.process_flow.model;

public enum EnvironmentStatus {
	SENT_TO_MID,
	
	NONE
}
