/*
 * Carries everything needed to run a child plan inside a parent plan, built only through the
 * nested Builder. Builder setters record values and return the builder for chaining, and build
 * checks the required fields before copying them into the final fields of a new request. Getters
 * then expose those values without any setters, so a built request cannot be reassigned, though
 * the referenced objects themselves are not copied.
 */
package com.draritra.process_flow.engine.plan.executor;

import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.Reporting;
import com.draritra.process_flow.val.ValMap;

/**
 * Request data for executing a child plan. It is "enforced" to be immutable, only set and
 * read through the builder and getters.
 */
public class ChildPlanExecutorRequest {
	private final ProcessPlan fProcessPlan;
	private final ValMap fPlanInputs;
	private final ChildPlanTimeout fPlanTimeout;
	private final Reporting fReporting;
	private final boolean fRemoveCompletedOps;
	private final String fCallingSourceName;
	private final String fParentContextId;
	
	/**
	 * Reads the builder's fields once, so changing or reusing the builder after build does not
	 * change a request that was already built.
	 */
	private ChildPlanExecutorRequest(Builder requestBuilder){
		this.fProcessPlan = requestBuilder.processPlan;
		this.fPlanInputs = requestBuilder.inputs;
		this.fPlanTimeout = requestBuilder.planTimeout;
		this.fReporting = requestBuilder.reporting;
		this.fRemoveCompletedOps = requestBuilder.removeCompletedOps;
		this.fCallingSourceName = requestBuilder.callingSourceName;
		this.fParentContextId = requestBuilder.parentContextId;
	}
	
	public ProcessPlan getProcessPlan() {
		return fProcessPlan;
	}
	
	public ValMap getPlanInputs() {
		return fPlanInputs;
	}
	
	public ChildPlanTimeout getPlanTimeout() {
		return fPlanTimeout;
	}
	
	public Reporting getReporting() {
		return fReporting;
	}
	
	public boolean isRemoveCompletedOps() {
		return fRemoveCompletedOps;
	}
	
	public String getCallingSourceName() {
		return fCallingSourceName;
	}
	
	public String getParentContextId() {
		return fParentContextId;
	}
	
	public static class Builder {
		private String parentContextId;
		private ProcessPlan processPlan;
		private ValMap inputs;
		private ChildPlanTimeout planTimeout;
		private Reporting reporting;
		/**
		 * Defaults to true, so completed ops are removed unless the caller explicitly passes
		 * false.
		 */
		private boolean removeCompletedOps = true;
		private String callingSourceName;
		
		public Builder processPlan(ProcessPlan processPlan){
			this.processPlan = processPlan;
			return this;
		}
		
		public Builder planInputs(ValMap inputs){
			this.inputs = inputs;
			return this;
		}
		
		public Builder planTimeout(ChildPlanTimeout planTimeout){
			this.planTimeout = planTimeout;
			return this;
		}
		
		public Builder reporting(Reporting reporting){
			this.reporting = reporting;
			return this;
		}
		
		public Builder removeCompletedOps(boolean removeOps){
			this.removeCompletedOps = removeOps;
			return this;
		}
		
		public Builder callingSourceName(String callingSource){
			this.callingSourceName = callingSource;
			return this;
		}
		
		public Builder parentContextId(String parentContextId){
			this.parentContextId = parentContextId;
			return this;
		}
		
		/**
		 * Checks every required field before failing, so a single exception names all the missing
		 * ones, for example both "Reporting" and "Calling Source Name" on separate lines. Plan
		 * inputs are not checked and may be null, and removeCompletedOps is a primitive, so it can
		 * never be missing.
		 */
		public void validateRequest(){
			StringBuilder sb = new StringBuilder();
			checkFieldValue(sb, parentContextId, "Parent Context ID");
			checkFieldValue(sb, processPlan, "Child Process Plan");
			checkFieldValue(sb, planTimeout, "Child Plan Timeout");
			checkFieldValue(sb, reporting, "Reporting");
			checkFieldValue(sb, callingSourceName, "Calling Source Name");
			if(sb.length() > 0){
				throw new IllegalStateException("ChildPlanExecutorRequest not configured correctly: " + sb.toString());
			}
			
		}
		
		private void checkFieldValue(StringBuilder sb, Object field, String fieldName){
			if(field == null){
				// Each message ends in a newline, so the combined exception text lists one missing
				// field per line.
				sb.append(fieldName + " is null and must not be null\n");
			}
		}
		
		/**
		 * Validation runs before construction, so an invalid builder throws IllegalStateException
		 * and no request is ever made from it.
		 */
		public ChildPlanExecutorRequest build(){
			validateRequest();
			return new ChildPlanExecutorRequest(this);
		}
	}
}
