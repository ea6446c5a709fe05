package com.draritra.process_flow.engine;

import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.environment.RuntimeEnvironment;
import com.draritra.process_flow.engine.environment.RuntimeEnvironmentFactory;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.feature_tracking.FeatureUsageAnalyticsSource;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.outbound_tracking.OutboundUsageAnalyticsSource;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * The abstract Operation class is the root of the hierarchy and provides capabilities that may be
 * needed by any specific Operation.
 */
public abstract class Operation implements IComponentSignature {
  /**
   * Pattern and zone for the start and end times stored on the op data, giving a 19-character UTC
   * timestamp such as "yyyy-MM-dd HH:mm:ss".
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final String TIME_ZONE = "UTC";

  public static final String RUNTIME_ENVIRONMENT = "runtime_env";
  public static final String ARTIFACT_TYPE_ACTION = "action";

  public static final String META_INPUT_PREFIX = "META_INPUT_";

  private final OpDatum fOpData;
  private final IExecutionContext fProcessEngine;
  /**
   * Empty after construction; create replaces it with the dependents it can resolve, so ops built
   * through create never see a null set here.
   */
  private Set<OpDatum> fDependents;

  /**
   * Create a new Operation.
   *
   * @param opData the structural data to represent this op
   * @param processEngine the engine for this op
   */
  protected Operation( OpDatum opData, IExecutionContext processEngine ) {
    fOpData = opData;
    fProcessEngine = processEngine;
    fDependents = new HashSet<>();
  }

  /**
   * Method definition for executing the actual activity that the
   * operation represents.
   *
   * @throws OpException error executing op
   */
  protected abstract void run() throws OpException;

  /**
   * Method definition for calculating the callingScope of the current action. The calling scope may
   * not be the currentScope of the operation, as such we look in the process engine's current plan
   * to trace scope transitions within the processes.
   * 
   * @return caller scope of the running action
   */
  protected String calculateCallingScope() {
    // A context that is not a ProcessEngine has no plan or parent chain to walk, so such ops
    // always report "global".
    ProcessEngine pe;
    try {
      pe = (ProcessEngine) this.fProcessEngine;
    } catch ( ClassCastException ex ) {
      return "global";
    }
    ProcessEngine source = pe;
    boolean scopeChanged = false;
    String opScope = this.scope();
    String callingScope = source.getCurrentPlan().callingScope();

    // If the op's own scope differs from the current plan's calling scope, that calling scope is
    // the answer and no parents are visited.
    if (!StringUtils.equals(opScope, callingScope))
      scopeChanged = true;
    // Otherwise walk up the parent engines and return the first calling scope that differs from
    // the current plan's. If none differs, the current plan's calling scope is returned.
    while (!scopeChanged) {
      if (!source.getParent().isPresent())
        break;
      source = source.getParent().get();
      String newScope = source.getCurrentPlan().callingScope();
      if (!StringUtils.equals(callingScope, newScope)) {
        callingScope = newScope;
        scopeChanged = true;
      }
    }
    return callingScope;
  }

  /**
   * Determines the environment that the operation is allowed to operate in. By default any
   * environment is acceptable, but subclasses can override this method to limit the environments
   * that the operation will work with.
   * 
   * @return the environment object that defines the support environments
   */
  public PAEnvironment getEnvironment() {
    return new PAEnvironment(Environment.ANY);
  }

  /**
   * Executes the operation.
   * 
   * @param orderIndex order index of operation
   * @throws OpException error executing op
   */
  public void execute( final int orderIndex ) throws OpException {

    // Ensure to reset the outbound op information in execution context before each execution of an op
    setOutboundInfo(null);

    // The order index, start time and action id are set before run, so the op data and log carry
    // them even if run throws.
    executionOrder(orderIndex);
    Date startDate = new Date();
    long start = System.currentTimeMillis();
    fOpData.startTime(getDateFormat(startDate));
    Boolean isScopeChanged = false;
    logger().setAction(id());
    try {
      String engineCurrentScope = fProcessEngine.scoper().localScope();
      // A null op scope keeps the engine's scope. Only an actual switch is recorded, so the
      // finally block leaves exactly the scopes it entered.
      if (this.scope() != null && !this.scope().equals(engineCurrentScope)) {
        fProcessEngine.scoper().enterScope(this.scope());
        isScopeChanged = true;
      }
      this.run();

      // A call block op is finished only when its block plan is. A waiting or running block puts
      // the op back to QUEUED, and a cancelled or unknown block state marks it ERROR.
      if ( this instanceof CallBlockOperation) {
          ProcessPlan blockPlan = (ProcessPlan) ((CallBlockOperation) this).block().value();
          switch( blockPlan.state() ) {
              case WAITING:
              case IN_PROGRESS:
                  state(OpState.QUEUED);
                  break;
              case COMPLETE:
                  state(OpState.COMPLETE);
                  break;
              case CANCELLED:
                  state( OpState.ERROR );
                  break;
              default:
                  state( OpState.ERROR );
                  break;
          }
      } else if ( this.state() != OpState.NOT_READY ) {
          state(OpState.COMPLETE);
      }

      fProcessEngine.logger().debug( "Operation("+id()+") = "+state());
    } finally {
      // Runs on success and on exception, so scope is restored and end time, run time and runtime
      // environment are always recorded.
      if (isScopeChanged)
        fProcessEngine.scoper().leaveScope();
      Date endDate = new Date();
      fOpData.endTime(getDateFormat(endDate));
      fOpData.runTime(System.currentTimeMillis() - start);
      setRuntimeInfo();
    }
  }

  protected void setOutboundInfo(String requestType) {
    OpDatum opDatum = this.opData();

    // An empty op scope is reported as "global". An empty parent action id is sent as null, not as
    // an empty string.
    OutboundUsageAnalyticsSource outboundUASource = new OutboundUsageAnalyticsSource.Builder()
                                                                    .integrationOpID(opDatum.id())
                                                                    .withAppScope(StringUtils.isEmpty(opDatum.scope()) ? "global" : opDatum.scope())
                                                                    .calledFromArtifact(StringUtils.isNotEmpty(opDatum.parentActionID()) ? opDatum.parentActionID() : null)
                                                                    .withRequestType(requestType)
                                                                    .calledFromScope(null)
																	.withArtifactType("action")
                                                                    .build();

    this.executionContext().usageMetricsTracker().collect(outboundUASource);
  }

  protected void sendTracking(String requestType, String pluginId) {

      OpDatum opDatum = this.opData();
      
      // Same "global" default as setOutboundInfo. The caller scope comes from the parent-engine
      // walk in calculateCallingScope.
      String spokeId = StringUtils.isEmpty(opDatum.scope()) ? "global" : opDatum.scope();
      String callerScope = this.calculateCallingScope();
      
      FeatureUsageAnalyticsSource source = new FeatureUsageAnalyticsSource.Builder()
                                                                          .withPluginId(pluginId)
                                                                          .withSpokeID(spokeId)
                                                                          .withRequestType(requestType)
                                                                          .withCallerScopeID(callerScope)
                                                                          .build();
      this.executionContext().usageMetricsTracker().collect(source);
  }

  protected void setRuntimeInfo() {
    setRuntimeEnvironment();
  }

  private void setRuntimeEnvironment() {
    PAEnvironment paEnvironment = executionContext().currentEnvironment();
    String midServerName = null;
    // Only MID environments carry a server name, and only the first of the list is kept. Every
    // other environment, or an empty list, passes null.
    if (Environment.MID.equals(paEnvironment.getEnv())) {
      List<String> midNameList = paEnvironment.getMidNameList();
      if (midNameList != null && !midNameList.isEmpty()) {
        // only storing the first mid server of the list if list not empty
        midServerName = midNameList.get(0);
      }
    }

    RuntimeEnvironment runtimeEnv = RuntimeEnvironmentFactory.getRuntimeEnvironment(
        paEnvironment.getEnv(), midServerName);
    addRuntimeInfo(RUNTIME_ENVIRONMENT, runtimeEnv);
  }

  /**
   * Returns the unique identifier for the operation.
   * 
   * @return the id
   */
  public String id() {
    return fOpData.id();
  }

  /**
   * Returns a name for the operation.
   * 
   * @return the name
   */
  public String name() {
    return fOpData.name();
  }

  /**
   * Returns the current state of the operation.
   * 
   * @return operation state
   */
  public OpState state() {
    return fOpData.state();
  }

  /**
   * Sets the operation state.
   * 
   * @param opState The state to set the operation to
   */
  protected void state( final OpState opState ) {
    fOpData.state(opState);

    // Only COMPLETE notifies dependents; QUEUED, ERROR and NOT_READY leave them waiting. Null
    // entries are skipped.
    if (opState == OpState.COMPLETE) {
      fDependents.forEach(dependent -> {
        if (dependent != null) {
          dependent.dependencyComplete(id());
        }
      });
    }
  }

  /**
   * Determines whether the operation has dependents.
   * 
   * @return true if there are dependents
   */
  public boolean hasDependents() {
    return fDependents != null && !fDependents.isEmpty();
  }

  /**
   * Returns the dependents for this operation.
   * 
   * @return a collection of the dependents for this op
   */
  public Set<OpDatum> dependents() {
    return fDependents;
  }

  /**
   * Provides this op's Op data object.
   * 
   * @return the Op data object for this op
   */
  public OpDatum opData() {
    return fOpData;
  }

  /**
   * Gets the order of op execution.
   * 
   * @return order of operation execution
   */
  public Integer executionOrder() {
    return fOpData.executionOrder();
  }

  /**
   * Sets the order of op execution.
   * 
   * @param order The order of operation execution
   */
  public void executionOrder( final Integer order ) {
    fOpData.executionOrder(order);
  }

  /**
   * Retrieves an operation input.
   * 
   * @param name Name of Input
   * @return Input matching the given name
   */
  @Override
  public InVal input( String name ) {
    return fOpData.input(name);
  }

  /**
   * Retrieves an operation output.
   * 
   * @param name Name of Output
   * @return Output matching the given name
   */
  @Override
  public OutVal output( String name ) {
    return fOpData.output(name);
  }

  /**
   * Retrieves the input hash-map for operation.
   * 
   * @return Map of String to Input
   */
  @Override
  public ImmutableMap<String, InVal> inputs() {
    return fOpData.inputs();
  }

  /**
   * Retrieves the output hash-map for operation.
   * 
   * @return Map of String to Output
   */
  @Override
  public ImmutableMap<String, OutVal> outputs() {
    return fOpData.outputs();
  }

  /**
   * @return A copy of the runtime information for the operation
   */
  public ImmutableMap<String, Object> runtimeInfo() {
    return fOpData.runtimeInfo();
  }

  /**
   * @param key The runtime information key
   * @param value The runtime information value
   */
  public void addRuntimeInfo( String key, Object value ) {
    fOpData.addRuntimeInfo(key, value);
  }

  /**
   * Creates the appropriate Operation class for the Op definition.
   * 
   * @param opData The op definition
   * @param processEngine The engine that will execute the op
   * @return A configured Operation instance
   * @throws InvalidProcessException If the component class is not a valid Operation subclass
   */
  static Operation create( final OpDatum opData,
      final ProcessEngine processEngine ) throws InvalidProcessException {
    try {
      // The class named in the op data must extend Operation and declare a (OpDatum,
      // IExecutionContext) constructor. setAccessible lets that constructor be protected or
      // private.
      final Class< ? > opClass = Class.forName(opData.opClass());

      if (!Operation.class.isAssignableFrom(opClass))
        throw new ProcessAutomationException(
            opData.opClass() + " is not a valid Operation type");

      final Constructor< ? > ctor = opClass
          .getDeclaredConstructor(OpDatum.class, IExecutionContext.class);
      ctor.setAccessible(true);
      // Reflection failures, including an exception thrown by the constructor itself, are reported
      // as InvalidProcessException naming the op.
      final Operation operation = (Operation) ctor.newInstance(opData, processEngine);

      final Set<OpDatum> dependents = new HashSet<>(opData.dependentsMutable().size());
      // Dependent names the engine cannot resolve to op data are dropped silently, so the set can
      // be smaller than the name list.
      for (final String dependentName : opData.dependentsMutable()) {
        final OpDatum dependent = processEngine.opDatum(dependentName);
        if (dependent != null)
          dependents.add(dependent);
      }
      operation.fDependents = dependents;

      return operation;
    } catch (NoSuchMethodException | SecurityException | InstantiationException
        | IllegalAccessException | IllegalArgumentException | InvocationTargetException
        | ClassNotFoundException e) {
      String msg = String.format("Cannot construct Operation for %s", opData.name());
      throw new InvalidProcessException(msg, e);
    }
  }

  /**
   * Wraps the execution context and provides access to the associated plan id.
   * 
   * @return The operation's plan ID
   */
  public String planId() {
    return fProcessEngine.planId();
  }

  /**
   * Wraps the execution context and provides access to the ProcessFlow logger.
   * 
   * @return A log object for the operation
   */
  public IPFLogger logger() {
    return fProcessEngine.logger();
  }

  /**
   * Returns the scope of the operation.
   * 
   * @return the scope
   */
  public String scope() {
    return fOpData.scope();
  }

  /**
   * Returns the engine that is executing the operation
   * 
   * @return the engine
   */
  public IExecutionContext executionContext() {
    return fProcessEngine;
  }
  
  /**
   * Returns whether to perform callIn synchronously.
   *
   * @return if operation should send a sync callIn
   */
  public boolean isCallInSyncRequested() {
    // True only when the engine config says to run the flow in the foreground.
    return RunFlowIn.foreground == fProcessEngine.engineConfig().runFlowIn();
  }

  @Override
  public String toString() {
    return String.format("%s:'%s'", getClass().getSimpleName(), id());
  }

  /**
   * Adds routing information to a call back message by prefixing each non-null routing
   * operation id from the engine's routing table, each followed by the routing separator.
   * 
   * @param message String message
   * @return Message updated with routing information.
   */
  public String addRoutingToMessage(String message) {
    // Check if we are worried about routing.
    if ( fProcessEngine != null && message != null ) {
        // Null routing ids are skipped. Example: table ["a", null, "b"] gives "a" + separator +
        // "b" + separator + message. A null message, or an empty or null table, returns the
        // message unchanged.
        List<String> routingTable = fProcessEngine.routingTable();
        // Check if there is routing information
        if ( routingTable != null && !routingTable.isEmpty() ) {
          // Iterate through the routing information, and add to the message.
          StringBuffer messageBuffer = new StringBuffer();
          for( String routingOperationId : routingTable ) {
              if ( routingOperationId != null ) {
                  messageBuffer.append(routingOperationId);
                  messageBuffer.append(ProcessEngine.ROUTING_SEPARATOR);
              }
          }
          // Add in the original message
          messageBuffer.append(message);
          return messageBuffer.toString();
        }
    }
    return message;
  }

  /**
   * Creates a formated date when given a date or new one if date does not exist
   * 
   * @param date current date from method calling this method
   * @return String
   */
  private String getDateFormat(Date date) {
    if (date == null) {
      date = new Date();
    }
    // A fresh formatter per call, because SimpleDateFormat keeps mutable state and is not safe to
    // share between threads. A null date falls back to now.
    DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
    dateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
    return dateFormat.format(date);
  }

  /**
   * Wraps the execution context and dynamically add retry op from this op to the current plan
   * @param retryOpDatum retry op datum
   */
  public void addRetryOpToPlan(OpDatum retryOpDatum) {
    // Contexts that are not a ProcessEngine ignore the retry op.
    if(fProcessEngine instanceof ProcessEngine) {
      ((ProcessEngine) fProcessEngine).addRetryOpToPlan(retryOpDatum);
    }
  }

  /**
   * Get the ProcessPlan of this op
   * @return Process Plan of this Op
   */
  protected ProcessPlan getProcessPlan() {
    // Null when the context is not a ProcessEngine, so callers must handle a missing plan.
    try {
      return ((ProcessEngine) fProcessEngine).getCurrentPlan();
    } catch (ClassCastException e) {
      return null;
    }
  }
}
