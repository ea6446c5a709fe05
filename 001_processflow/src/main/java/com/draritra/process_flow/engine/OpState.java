package com.draritra.process_flow.engine;

/**
 * States of an op with respect to getting executed.
 *
 */
public enum OpState {
	/** the initial state: operation has been seen but needs more inputs. */
	NOT_READY,
	/** the state of an op which can be executed. */
	READY,
	/** OpDatum was just placed on the queue */
	QUEUED,
	/** execution has succeeded. */
	COMPLETE,
	/** The operation ran into a critical error */
	ERROR 
}
