/*
 * Adds delayed retry to an integration operation by keeping a small state machine in runtime info.
 * The mode key is absent on the first call. When a retry is needed, retry() bumps retry_count and
 * calls delayAndRetry(). In Glide, that schedules a delay message, makes this op depend on it and
 * parks the op in WAITING; anywhere else it requests a switch to Glide and parks in DELAY_INVOKE.
 * On the next run() a DELAY_INVOKE op only schedules the delay, while a WAITING op flips to
 * OP_INVOKE and invokes again; subclasses decide when to retry through checkRetryConditions() and
 * checkRetryConditionsAndCount().
 */
package com.draritra.process_flow.operation;

import com.draritra.core_automation_common.connections.RetryInfo;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.OpState;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.integration.IntegrationMetadata;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.val.InVal;

public abstract class RetryableIntegrationOperation extends IntegrationOperation {

	private static final String RETRY_INFO_PARAMETER_NULL = "Mandatory field in Retry Information empty. Will not retry.";
	private static final String NEXT_RUNTIME_ENVIRONMENT = "next_runtime_env";
	private static final String RETRYABLE_OP_EXEC_MODE = "retryable_op_exec_mode";
	protected static final String RETRY_COUNT = "retry_count";
	private static final String AWAITING_RETRY = "Awaiting Retry";
	
	/**
	 * Set by setRetryInfo() at the start of each run(); null when no retry info was supplied or
	 * any of its four mandatory fields is null, which retryCountExhausted() treats as no retries
	 * allowed.
	 */
	protected RetryInfo retryInfo;

	protected RetryableIntegrationOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}
	
	@Override
	protected void setOutboundInfo(String requestType) {
		if (this.isUniqueCall()) {
			super.setOutboundInfo(requestType);
		}
	}

	@Override
	public void run() throws OpException {
		// Must come first because delayAndRetry() passes retryInfo to the delay invoker.
		setRetryInfo();
		if (!isDelayOnlyMode()) {
			invoke();
		} else {
			delayAndRetry();
		}
		setResolvedOutvals();
	}

	private boolean isDelayOnlyMode() {
		if (isUniqueCall()) {
			return false;
		}
		
		switch (getOpExecMode()) {
			case DELAY_INVOKE:
				return true;
			// WAITING means the scheduled delay has been reached, so the mode moves to OP_INVOKE
			// and falls through to return false, making this run a real invocation;
			// getEnvironment() also triggers this switch.
			case WAITING:
				setOpExecMode(RetryableOpExecMode.OP_INVOKE);
			default:
				return false;
		}
	}

	@Override
	public PAEnvironment getEnvironment() {
		// A parked DELAY_INVOKE op reports Glide, the only environment in which delayAndRetry()
		// schedules the delay.
		if (isDelayOnlyMode()) {
			return new PAEnvironment(Environment.GLIDE);
		}
		IntegrationInfo integrationInfo = getIntegrationInfo();
		return integrationInfo.getPAEnvironment();
	}
	
	protected void setRetryInfo() {
		InVal retryInfoVal = input("resolved_retry_info");
		
		if(retryInfoVal != null){
			retryInfo = (RetryInfo) retryInfoVal.value();
		}
		
		if((retryInfo != null) && 
			(retryInfo.getRetryStrategy() == null ||
			 retryInfo.getRetryCount() == null ||
			 retryInfo.getStartingInterval() == null ||
			 retryInfo.getConditions() == null)) {
			logger().warn(RETRY_INFO_PARAMETER_NULL);
			retryInfo = null;
		}
		
		setRetryValuesinOpsView();
	}
	
	protected boolean isUniqueCall() {
		return !runtimeInfo().containsKey(RETRYABLE_OP_EXEC_MODE);
	}

	@Override
	protected void setIntegrationMetadata() {
		super.setIntegrationMetadata();

		IntegrationMetadata integrationMetadata = (IntegrationMetadata) runtimeInfo().get("integration_metadata");

		if (runtimeInfo().get(RETRY_COUNT) != null) {
			integrationMetadata.setRetryCount((Integer) runtimeInfo().get(RETRY_COUNT));
		}

		// No mode yet gives null; DELAY_INVOKE and WAITING show as awaiting retry; OP_INVOKE gives
		// an empty string.
		if (runtimeInfo().get(RETRYABLE_OP_EXEC_MODE) == null) {
			integrationMetadata.setRetryableOpExecMode(null);
		} else {
			switch (getOpExecMode()) {
				case DELAY_INVOKE:
				case WAITING:
					integrationMetadata.setRetryableOpExecMode(AWAITING_RETRY);
					break;
				
				default:
					integrationMetadata.setRetryableOpExecMode("");
			}
		}

		setTotalRetryCount(integrationMetadata);

		addRuntimeInfo("integration_metadata", integrationMetadata);
	}

	protected void setTotalRetryCount(IntegrationMetadata integrationMetadata) {
		if (runtimeInfo().get(RETRY_COUNT) != null) {
			integrationMetadata.setTotalRetryCount((Integer) runtimeInfo().get(RETRY_COUNT));
		}
	}

	public void delayAndRetry() {
		if (executionContext().currentEnvironment().getEnv().equals(Environment.GLIDE)) {
			IDelayInvoker delayInvoker = executionContext().getInstance(IDelayInvoker.class);
			// Requires retry_count to have been set by updateRetryCount(); the invoker gets the
			// zero-based attempt, e.g. 0 for the first retry.
			delayInvoker.invokeDelay(retryInfo, (Integer) runtimeInfo().get(RETRY_COUNT) - 1, executionContext().planId());
			addNewMessageToProcessPlan(delayInvoker.getMessage());
			state(OpState.NOT_READY);
			setOpExecMode(RetryableOpExecMode.WAITING);
		} else {
			forceEnvSwitch();
		}
	}

	private void addNewMessageToProcessPlan(Message message) {
		OpDatum messageOpDatum = message.generateOp(null);
		opData().dependentOn(messageOpDatum.id());
		addRetryOpToPlan(messageOpDatum);
	}

	private void forceEnvSwitch() {
		logger().debug("Need to switch envirnmonet to Glide for Retry Scheduling");
		// Requests Glide as the next runtime environment; the next run() sees DELAY_INVOKE and
		// calls delayAndRetry() again from there.
		addRuntimeInfo(NEXT_RUNTIME_ENVIRONMENT, Environment.GLIDE);
		setOpExecMode(RetryableOpExecMode.DELAY_INVOKE);
		state(OpState.NOT_READY);
	}

	protected void updateRetryCount() {
		if (!runtimeInfo().containsKey(RETRY_COUNT)) {
			addRuntimeInfo(RETRY_COUNT, 1);
		} else {
			addRuntimeInfo(RETRY_COUNT, (Integer) runtimeInfo().get(RETRY_COUNT) + 1);
		}
	}
	
	protected void retry() {
		updateRetryCount();
		delayAndRetry();
	}

	protected boolean checkRetryConditionsAndCount() {
		if (checkRetryConditions() && !retryCountExhausted()) {
			logger().debug("Initiating Retry No:" + (Integer) runtimeInfo().get(RETRY_COUNT));
			return true;
		}
		logger().debug("Exiting Retry");
		return false;
	}
	
	public abstract boolean checkRetryConditions();

	private void setRetryValuesinOpsView() {
		input("enable_retry_policy");
		input("override_default_policy_for_alias");
		input("retry_policy");
	}

	private void setOpExecMode(RetryableOpExecMode mode) {
		if (mode != null) {
			addRuntimeInfo(RETRYABLE_OP_EXEC_MODE, mode.toString());
		}
	}

	private RetryableOpExecMode getOpExecMode() {
		return RetryableOpExecMode.findByValue(runtimeInfo().get(RETRYABLE_OP_EXEC_MODE).toString());
	}

	protected boolean retryCountExhausted() {
		// Example: with a limit of 3, retry_count values 1 and 2 still allow a retry and 3 stops
		// it; a limit of 0 never retries.
		if (retryInfo == null || retryInfo.getRetryCount() == 0) {
			return true;
		}

		if (!runtimeInfo().containsKey(RETRY_COUNT)) {
			return false;
		}

		if ((Integer) runtimeInfo().get(RETRY_COUNT) >= retryInfo.getRetryCount()) {
			return true;
		}

		return false;
	}
	
}
