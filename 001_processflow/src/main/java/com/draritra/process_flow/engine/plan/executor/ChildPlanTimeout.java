/*
 * Immutable pair of a timeout amount and its TimeUnit used for child plan runs.
 */
package com.draritra.process_flow.engine.plan.executor;

import java.util.concurrent.TimeUnit;

/**
 * Value containing the required pair for timeout values on step operations
 *
 */
public class ChildPlanTimeout{
	private final long fTimeout;
	private final TimeUnit fTimeUnit;
	
	public ChildPlanTimeout(long timeout, TimeUnit timeUnit){
		fTimeout = timeout;
		fTimeUnit = timeUnit;
	}
	
	public long getTimeout(){
		return this.fTimeout;
	}
	
	public TimeUnit getTimeUnit(){
		return this.fTimeUnit;
	}
	
	/**
	 * TimeUnit.convert truncates and saturates: 1500 microseconds gives 1, and values too large
	 * for milliseconds give Long.MAX_VALUE.
	 */
	public long getTimeoutInMs(){
		return TimeUnit.MILLISECONDS.convert(getTimeout(), getTimeUnit());
	}
}
