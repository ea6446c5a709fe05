package com.glide.plan.runners;

import com.draritra.process_flow.engine.PlanExecutionSource;
import com.draritra.process_flow.val.OutVal;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Interface definition for the Flow Object API layer. This is a facade api used
 * by client code to trigger the execution of any of the major flow objects.
 *
 * The api leverages exceptions for a failure condition to throw back to the
 * caller.
 *
 * The api caller will have a few responsibilities to ensure proper execution of
 * the api.
 * <ol>
 *    <li>For an API to CRUD the records in the <code>sys_hub_flow</code> table, then
 *    API caller will need to ensure the appropriate scope.</li>
 *    <br>
 *    <li>In execution cases, the API caller will be responsible to timeout execution
 *    requests that are perceived to be taking too long.</li>
 *    <br>
 *    <li>A caller should follow these execution patterns:</li>
 *    <br>
 *    <ol>
 *      <li>Will execute a plan and complete while waiting ?
 *      
 *      Use <code>execute(...)</code></li>
 *      <br>
 *      <li>Will execute a plan and complete some ops while waiting ?
 *      
 *      Use <code>executeQuick(...)</code></li>
 *      <br>
 *      <li>Does not care about a plan completing/ just wants it to not fail to start
 *      executing?
 *      
 *      Use <code>startQuick(...)</code></li>
 *      <br>
 *      <li>Wants to start a plan and poll its progress or fetch outputs from later?
 *      
 *      Use <code>start(...)</code> or <code>startAndReturnContextId(....)</code>
 *      and then use functions <code>getExecutionStatus(...)</code> and 
 *      <code>getOutputs(...)</code> to poll for updates and outputs.</li>
 *      <br>
 *      <li>Wants to start a plan in an existing wait state?
 *      
 *      Use <code>execute(...)</code></li>
 *      <br>
 *      <li>Wants to execute a plan, wait for the completion of plan and be able to stream outputs?
 *      Use <code>executeDataStreamAction(...)</code></li>
 *    </ol>
 * </ol>
 *
 */
public interface IFlowObjectAPI {
	
    /**
     * Executes the given FlowObjectRequest (a flow/action or subflow) and returns its
     * outputs after execution. If the blocked plan is awaiting outputs, they will
     * be returned along with the plan's other outputs when this API returns. If the
     * blocked plan finishes before the specified timeout, the plan outputs are
     * returned immediately. If the blocked plan does not finish before the
     * specified timeout, an exception is thrown.
     *
     * NOTE: This is a blocking api call.
     * 
     * @param request the flow or subflow to execute, along with properties indicating
     *                if the blocked subflow's outputs and timeout in seconds.
     * @return this plan's outputs.
     * @throws Exception
     */
	public Map<String, Object> execute(FlowObjectRequest request, Long timeout, TimeUnit timeUnit) throws Exception;

	/**
     * Executes the given FlowObjectRequest (a flow/action or subflow) and returns its
     * outputs after execution. If the blocked plan is awaiting outputs, they will
     * be returned along with the plan's other outputs when this API returns. If the
     * blocked plan finishes before a default timeout, the plan outputs are
     * returned immediately. If the blocked plan does not finish before the default
     * timeout, an exception is thrown.
     *
     * NOTE: This is a blocking api call.
     * 
     * @param request the flow or subflow to execute, along with properties indicating
     *                if the blocked subflow's outputs and timeout in seconds.
     * @return this plan's outputs.
     * @throws Exception
     */
	public Map<String, Object> execute(FlowObjectRequest request) throws Exception;
	
	/**
	 * Starts this plan and returns this plan's context id. This does not block to wait
     * for the plan's completion.
     *
	 * @param flowRequest the flow or subflow to execute.
	 * @return this plan's unique context id.
	 * @throws Exception
	 */
	public String startAndReturnContextId(FlowObjectRequest flowRequest) throws Exception;
	
	/**
	 * Starts this plan execution. This does not block to wait for the plan's
	 * completion.
	 *
	 * @param flowRequest the flow or subflow to execute.
	 * @return this plan's unique context id.
	 * @throws Exception
	 */
	public String start(FlowObjectRequest flowRequest) throws Exception;
	
	/**
	 * Executes the given request (a flow/action or subflow) and returns its
	 * outputs after execution. This may be called into an existing wait state of a
	 * running ProcessPlan to delegate the execution of this plan elsewhere to
	 * reliably not fail due to temporary errors. If the blocked plan finishes
	 * before a default timeout, the plan outputs are returned immediately.
	 *
	 * @param request the flow or subflow to execute, along with properties
	 *                indicating if the blocked subflow's outputs.
	 * @return this plan's outputs.
	 */
	public Map<String, Object> executeQuick(FlowObjectRequest request) throws Exception;
	
	/**
	 * Executes the given request (a flow/action or subflow) and returns its outputs
	 * after execution. This may be called into an existing wait state of a running
	 * ProcessPlan to delegate the execution of this plan elsewhere to reliably not
	 * fail due to temporary errors. If the blocked plan finishes before the
	 * specified timeout, the plan outputs are returned immediately. If the blocked
	 * plan does not finish before the specified timeout, the possibly non completed
	 * plan's outputs are returned.
	 *
	 * @param request the flow or subflow to execute, along with properties
	 *                indicating if the blocked subflow's outputs and timeout in seconds.
	 * @return this plan's outputs.
	 */
	public Map<String, Object> executeQuick(FlowObjectRequest request, Long timeout, TimeUnit timeUnit) throws Exception;

	/**
	 * Starts this plan execution without waiting for its completion.
	 *
	 * @param request the flow or subflow to execute.
	 * @throws Exception
	 */
	public void startQuick(FlowObjectRequest request) throws Exception;
	
	/**
     * Polls and returns the completion status of this plan and returns 
     * the default ProcessState values. 
	 * 
	 * @param contextId the plan context id.
     * @return the ProcessState as a String.
     * @throws FlowObjectAPIException
     */
	public String getExecutionStatus(String contextId) throws FlowObjectAPIException;
	
	/**
     * Polls and returns the completion outputs for this plan. If the blocked plan
     * is awaiting outputs, they will be returned along with the plan's other
     * outputs. This will not wait up if plan does not complete and hence returns
     * an empty outputs.
     * 
     * @param contextId the plan context id.
     * @return this plan's outputs. Typically the request is driven from a script
     *         and thus {@link PlanExecutionSource#SCRIPT} should be passed in.
     * @throws FlowObjectAPIException
     */
	public Map<String, Object> getOutputs(String contextId, PlanExecutionSource inputSrc) throws FlowObjectAPIException;
	
	/**
     * Polls and returns the completion outputs for this plan by fetching
     * output info from the supplied outvals map. If the blocked plan is
     * awaiting outputs, they will be returned along with the plan's other
     * outputs. This will not wait up if plan does not complete and hence
     * returns an empty outputs.
     *
	 * @param outVals the map of original outval for the plan.
	 * @param inputSrc this plan's input source type.
	 * @return this plan's outputs. Typically the request is driven from a script
	 *         and thus {@link PlanExecutionSource#SCRIPT} should be passed in.
	 * @throws FlowObjectAPIException
	 */
	public Map<String, Object> getOutputs(Map<String, OutVal> outVals, PlanExecutionSource inputSrc) throws FlowObjectAPIException;

	/**
     * Executes on action within plan, but return raw stream results when the operation
     * is finished.  The default implementation of this method throws an unsupported operation exception.
     *
     * NOTE: This is a blocking api call.
     *
     * @param request the flow or subflow to execute, along with properties indicating.
     * @return the raw stream result.
     * @throws Exception
     */
	default public Object executeDataStreamAction(FlowObjectRequest request) throws Exception {
		// Implementations that support streamed results must override this; callers of the default
		// always get UnsupportedOperationException, never a result.
		throw new UnsupportedOperationException();
	}
}
