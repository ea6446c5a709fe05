/*
 * Runs a process plan by turning incoming messages into queued directive operations and then
 * draining a FIFO queue of operations that are ready and allowed in the current environment. Each
 * executed operation can make its dependents ready, which refills the queue. Nested blocks (call
 * blocks and for-each items) run in child engines. Child engines share this engine's environment
 * state, monitor, logger, injector and config, and a message with no local listener bubbles up to
 * the parent. run() fixes the order of the steps: dispatch the message, fill the queue, execute,
 * then check completion, which marks the plan COMPLETE, WAITING or needing another environment.
 * Cancellation, errors and flow outputs travel up the parent chain unless a child is a subflow.
 */
package com.draritra.process_flow.engine;

import com.google.common.base.Strings;
import com.google.inject.Injector;
import com.draritra.process_flow.engine.environment.IGlideOnly;
import com.draritra.process_flow.engine.environment.IMidOnly;
import com.draritra.process_flow.engine.environment.IPAEnvironmentChecker;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.engine.serialization.PlanProxy;
import com.draritra.process_flow.engine.steps.ISavePlan;
import com.draritra.process_flow.exception.OpError;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.exception.ValTransformException;
import com.draritra.process_flow.model.Directive;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.outbound_tracking.IUsageMetricsTracker;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValMap;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;

class ProcessEngine implements IExecutionContext {

  public static int CURRENT_ENGINE_CAPABILITY_VERSION = 1;

  /**
   * Splits a routed message into hops in processMessage; it goes to String.split as a regex, where
   * these characters match literally.
   */
  public static String ROUTING_SEPARATOR = "=>>>";

  /**
   * Operation name whose map-valued inputs checkInValErrors also scans entry by entry for
   * transform errors.
   */
  public static String CALL_SUB = "callSub";

  /**
   * Shared with every child engine made by blockEngine, so a next-environment request from any
   * nested block is visible to the whole engine tree.
   */
  private final ProcessEngineEnvironmentState fEnvironmentState;

  private final ProcessPlan fProcessPlan;

  /**
   * ArrayDeque.add returns true for non-null elements, so an operation is marked QUEUED whenever
   * it is added; nothing prevents the same operation datum from being queued twice.
   */
  private final Queue<Operation> fExecutionQueue;

  /**
   * Picks which marker interface environmentExcludes rejects: IGlideOnly when true, IMidOnly
   * otherwise.
   */
  private final boolean fForMid;

  private final ICallBlockRemover fCallBlockRemover;

  // convenience references
  private IPAEnvironmentChecker fEnvironmentChecker;
  private IPFLogger fLogger;
  private Injector fInjector;
  private IPFScopeProvider fScoper;
  private IUsageMetricsTracker fUsageMetricsTracker;

  /**
   * Starts at the first plan operation's execution order and is pre-incremented before each
   * execute, so operations run here get strictly increasing numbers above that start.
   */
  private int fOpExecutionOrder;
  private ProcessEngine fParent; // null if top-level
  /**
   * Set by requestSave and cleared once savePlan persists the plan, so any number of requests
   * during one operation yield a single save.
   */
  private boolean fSaveRequested;

  /**
   * When true, forceExit and setFlowOutput stop at this engine instead of forwarding to the
   * parent.
   */
  private boolean fSubflow;

  private ProcessEngineMonitor fMonitor;

  /**
   * Created lazily; maps a "route/name$" prefix to the last call-block index handed out for it.
   */
  private Map<String, Integer> fCallBlockCountMap;

  private EngineConfig fEngineConfig;

  /**
   * Closed at the end of run, even when execution throws.
   */
  private Set<AutoCloseable> fAutoCloseables = new HashSet<>();

  /**
   * Top-level constructor: starts a fresh environment state with no next environment, and has no
   * monitor, so cancellation is never detected by isCancelled.
   */
  ProcessEngine(
    ProcessPlan processPlan,
    boolean forMid,
    IPFLogger logger,
    Injector injector,
    PAEnvironment currentEnvironment,
    EngineConfig engineConfig) {
    this(
      processPlan,
      forMid,
      logger,
      injector,
      new ProcessEngineEnvironmentState(currentEnvironment),
      null,
      engineConfig);
  }

  ProcessEngine(
    ProcessPlan processPlan,
    boolean forMid,
    IPFLogger logger,
    Injector injector,
    ProcessEngineEnvironmentState environmentState,
    ProcessEngineMonitor monitor,
    EngineConfig engineConfig) {

    fProcessPlan = processPlan;
    fExecutionQueue = new ArrayDeque<>();
    fForMid = forMid;

    fLogger = logger;
    fInjector = injector;
    fScoper = fInjector.getInstance(IPFScopeProvider.class);
    fUsageMetricsTracker = fInjector.getInstance(IUsageMetricsTracker.class);

    // Requires the plan to have at least one operation; an empty plan makes iterator().next()
    // throw NoSuchElementException.
    fOpExecutionOrder = processPlan.operationsMutable().iterator().next().executionOrder();
    fParent = null;

    fEnvironmentChecker = fInjector.getInstance(IPAEnvironmentChecker.class);
    fEnvironmentState = environmentState;
    fMonitor = monitor;
    fEngineConfig = engineConfig;
    fCallBlockRemover = fInjector.getInstance(ICallBlockRemover.class);
  }

  /**
   * The parent link and subflow flag are set after construction because the shared constructor
   * always makes a top-level engine.
   */
  private ProcessEngine blockEngine(ProcessPlan blockPlan, boolean forSub) {
    ProcessEngine blockEngine =
      new ProcessEngine(
        blockPlan, fForMid, fLogger, fInjector, fEnvironmentState, fMonitor, fEngineConfig);
    blockEngine.fParent = this;
    blockEngine.fSubflow = forSub;
    return blockEngine;
  }

  /**
   * Registers the block plan under a routed block id and builds a CallBlockOperation datum whose
   * inputs carry the parameters, that id and the block's "/start" message. The block's outputs are
   * copied into the call block's signature so later operations can bind to them.
   */
  private OpDatum _createCallBlock(
    ProcessPlan blockPlan, String name, String route, ValMap inputs, String predecessor) {
    String blockId = Message.addressTo(route, blockPlan.name());

    // add callblock to plan's list of known sub-blocks
    fProcessPlan.addBlock(blockId, blockPlan);

    // create callBlock operation
    OpDatum callBlock =
      new OpDatum(
        CallBlockOperation.class.getCanonicalName(),
        name,
        Message.addressTo(route, name),
        new Signature(CallBlockOperation.class),
        "global",
        null);
    callBlock.input("parameters").value(inputs);
    callBlock.input("block").value(blockId);
    callBlock
      .input("message")
      .value(Message.addressTo(blockPlan.name(), "/start"));

    // add output definitions to callBlock
    blockPlan.outputs().forEach((n, v) -> callBlock.signature().addOutput(n, v));

    callBlock.dependentOn(predecessor);

    return callBlock;
  }

  /**
   * The first request for a prefix counts matching operation ids in the plan, then the cache is
   * used. Example: two existing ops start with the prefix, so this returns 3; the next call reads
   * 3 from the map and returns 4 without rescanning.
   */
  private int nextCBIndex(String route, String name) {
    String id = Message.addressTo(route, name) + "$";

    // check to see if we keep the current count, or recalc it
    Integer count = fCallBlockCountMap == null ? null : fCallBlockCountMap.get(id);
    if (count == null) {
      if (fCallBlockCountMap == null) {
        fCallBlockCountMap = new HashMap<>();
      }
      // count all operations that match the ID prefix
      count = countOperationIdsWithPrefix(id);
    }
    int nextId = count + 1;

    fCallBlockCountMap.put(id, nextId);

    return nextId;
  }

  private int countOperationIdsWithPrefix(final String prefix) {
    int count = 0;
    // Linear scan over every plan operation, done once per prefix because nextCBIndex caches the
    // result.
    for (OpDatum operation : fProcessPlan.operationsMutable()) {
      if (operation.id().startsWith(prefix)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Adds one call block with a unique "$n" suffix and makes the container's /end depend on it, so
   * the container cannot end before the block finishes; registerOpDependencies must run after the
   * new dependency is added.
   */
  void createCallBlock(ProcessPlan blockPlan, String name, String route, ValMap inputs) {
    OpDatum containingEnd = fProcessPlan.operation(Directive.addressTo(route, "/end"));
    OpDatum callBlock =
      _createCallBlock(blockPlan, name + "$" + nextCBIndex(route, name), route, inputs, null);
    fProcessPlan.addOps(Collections.singleton(callBlock));

    // register new op dependencies
    containingEnd.dependentOn(callBlock.id());
    fProcessPlan.registerOpDependencies(containingEnd);
  }

  /**
   * Builds one call block per item, named "item$1", "item$2" and so on with a 1-based index.
   * Example with three items: item$2 depends on item$1, item$3 on item$2, and /end depends on all
   * three, so items run in order. A null iterable adds no blocks, but dependencies are still
   * re-registered.
   */
  void forEach(
    String itemName, String indexName, Iterable<?> items, ProcessPlan blockPlan, String route) {
    Set<OpDatum> itemBlocks = new HashSet<>();
    int i = 0;
    String predecessor = null;

    // the end operation for this container
    OpDatum containingEnd = fProcessPlan.operation(Directive.addressTo(route, "/end"));

    // create a block for each element
    if (items != null) {
      for (Object item : items) {
        ++i;
        ValMap inputs = new ValMap();
        if (itemName != null) {
          inputs.put(itemName, new InVal(item));
        }
        if (indexName != null) {
          inputs.put(indexName, new InVal(i));
        }
        // chain callBlocks so that a subsequent callBlock depends on the previous one
        // this allows the endOp to be executed after the final callBlock finishes
        OpDatum callBlock = _createCallBlock(blockPlan, "item$" + i, route, inputs, predecessor);
        predecessor = callBlock.id();
        itemBlocks.add(callBlock);
        containingEnd.dependentOn(callBlock.id());
      }
    }

    fProcessPlan.addOps(itemBlocks);

    // register new op dependencies
    fProcessPlan.registerOpDependencies(containingEnd);
  }

  /**
   * A "/start" message begins a fresh run: a ProcessPlan value is cloned, or a string value is
   * treated as a block id and copied from this plan's known blocks. Any other message resumes the
   * plan stored in the value in place, so the value must already be a ProcessPlan.
   */
  void callBlock(InVal block, String operationId, String message, ValMap inputs, boolean forSub) {
    ProcessPlan blockPlan;

    // verify the requirements of the message/value combination
    if (message.endsWith("/start")) {
      if (block.value() instanceof ProcessPlan) {
        blockPlan = ((ProcessPlan) block.value()).clone();

      } else {
        blockPlan = fProcessPlan.copyBlock((String) block.value());
      }
    } else {
      if (!(block.value() instanceof ProcessPlan)) {
        throw new ProcessAutomationException(
          "invalid callBlock message = " + message + ". expected " + "/start");
      }
      blockPlan = (ProcessPlan) block.value();
    }
    // append routing message for current blockId to routing table
    blockPlan.addRoutingTable(fProcessPlan.routingTable());
    blockPlan.addRoutingOperation(operationId);
    // create an engine for this contained plan
    ProcessEngine blockEngine = blockEngine(blockPlan, forSub);

    // we've given the block its own routing table. Don't need to pass it an incoming one.
    blockPlan = blockEngine.run(message, inputs);

    // place the results in the top-level block
    block.value(forSub ? new PlanProxy(blockPlan) : blockPlan);
  }

  /**
   * Runs the given plan directly, without cloning. The child's next environment is returned only
   * when the child did not reach COMPLETE and its next environment differs from the current one;
   * otherwise the current environment is returned.
   */
  PAEnvironment callBlockForStreaming(
    ProcessPlan virtualPagePlan, String operationId, String message, ValMap inputs,
    boolean forSub) {

    // append routing message for current blockId to routing table
    virtualPagePlan.addRoutingTable(fProcessPlan.routingTable());
    virtualPagePlan.addRoutingOperation(operationId);

    // create an engine for this contained plan
    ProcessEngine blockEngine = blockEngine(virtualPagePlan, forSub);

    virtualPagePlan = blockEngine.run(message, inputs);
    if (!virtualPagePlan.state().equals(ProcessState.COMPLETE) && !currentEnvironment().equals(
      blockEngine.nextEnvironment())) {
      return blockEngine.nextEnvironment();
    }
    return currentEnvironment();
  }

  /**
   * Forwards to the parent first unless this is a subflow, so the whole chain is stopped. A null
   * reason means a normal exit (COMPLETE), anything else an ERROR. With no handler, an error
   * simply stops, while a normal exit sends this plan's /end message.
   */
  void forceExit(String reason, String exitHandler) {
    if (fParent != null && !fSubflow) {
      fParent.forceExit(reason, exitHandler);
    }

    fProcessPlan.state(reason == null ? ProcessState.COMPLETE : ProcessState.ERROR);

    // stop current execution
    fExecutionQueue.clear();

    if (reason != null) {
      logger().error(reason);
    }

    if (exitHandler == null) {
      if (fProcessPlan.state() == ProcessState.ERROR) {
        return;
      }
      exitHandler = Directive.addressTo(fProcessPlan.name(), "/end");
    }
    processMessage(exitHandler, null);
  }

  /**
   * Walks up to the nearest top-level or subflow engine and writes the value into that plan's end
   * operation input.
   */
  void setFlowOutput(String name, Object value) {
    if (fParent != null && !fSubflow) {
      fParent.setFlowOutput(name, value);
    } else {
      getCurrentPlan().endOp().input(name).value(value);
    }
  }

  /**
   * Any exception thrown by the checker counts as a conflict, so the operation is not queued in
   * this environment.
   */
  private boolean canOpRunOnCurrentEnvironment(Operation operation) {
    try {
      PAEnvironment nextEnv =
        fEnvironmentChecker.verifyNoEnvironmentConflict(operation, currentEnvironment());
      return nextEnv == null;
    } catch (Exception e) {
      return false;
    }
  }

  private void populateQueue() {
    populateQueue(fProcessPlan.operationsMutable());
  }

  /**
   * Message operations are never queued here; only processMessage queues them. Nothing is queued
   * once the plan has reached a terminated state.
   */
  private void populateQueue(Collection<OpDatum> operationsToCheck) {
    if (!fProcessPlan.state().isTerminatedState()) {
      for (OpDatum opDatum : operationsToCheck) {
        if (!opDatum.isMessage() && opDatum.isReady()) {
          Operation operation = Operation.create(opDatum, this);
          if (canOpRunOnCurrentEnvironment(operation)) {
            if (fExecutionQueue.add(operation)) {
              operation.state(OpState.QUEUED);
            }
          }
        }
      }
    }
  }

  /**
   * Resolves listeners and binds the supplied values to them. Example: "A=>>>B=>>>/x" splits into
   * A, B and /x. If A has listeners, the loop stops with the builder at "B=>>>/x", which becomes
   * routingMessage. If only /x matches, the last hop sets message to "/x" and there is no further
   * routing. With no listeners anywhere, the message goes to the parent or is only logged at the
   * top level.
   */
  void processMessage(String message, Map<String, InVal> inVals) {
    String logMsg = "Received " + message;
    Set<OpDatum> listeners = null;
    final String[] routingOperations = message != null ? message.split(ROUTING_SEPARATOR) : null;
    String routingMessage = null;
    if (routingOperations != null && routingOperations.length > 1) {
      boolean isContinueRouting = true;
      final StringBuilder routingMessageBuilder = new StringBuilder(message);
      for (int i = 0; i < routingOperations.length; i++) {
        listeners = fProcessPlan.listenersFor(routingOperations[i]);
        // Guards the strip, because the last hop has no trailing separator: for "/x" the builder
        // length 2 is below 2+4, so nothing is removed.
        if (routingMessageBuilder.length()
          >= (routingOperations[i].length() + ROUTING_SEPARATOR.length())) {
          routingMessageBuilder.replace(
            0, routingOperations[i].length() + ROUTING_SEPARATOR.length(), "");
        }
        if (i == routingOperations.length - 1) {
          isContinueRouting = false;
          message = routingMessageBuilder.toString();
        }
        if (listeners != null && !listeners.isEmpty()) {
          break;
        }
      }
      if (isContinueRouting) {
        routingMessage = routingMessageBuilder.toString();
      }
    } else {
      listeners = fProcessPlan.listenersFor(message);
    }

    if (listeners != null && !listeners.isEmpty()) {
      for (OpDatum operation : listeners) {
        fLogger.debug(logMsg);
        DirectiveOperation directiveOp = (DirectiveOperation) Operation.create(operation, this);

        if (inVals != null) {
          for (Map.Entry<String, InVal> msgIn : inVals.entrySet()) {
            String name = msgIn.getKey();
            InVal inVal = msgIn.getValue();
            // Values whose names match declared inputs are bound directly. Undeclared non-"__flow"
            // names are added to the signature only when the name and value are non-empty.
            // Undeclared "__flow" names are dropped silently.
            InVal msgParam = directiveOp.input(name);
            if (msgParam == null) {
              // Log debug if directive input not found except for special framework inputs (e.g.
              // starting with "__flow").
              if (!name.startsWith("__flow")) {
                fLogger.debug(
                  "message"
                    + directiveOp.name()
                    + "("
                    + directiveOp.id()
                    + ") does not declare parameter '"
                    + name
                    + "', adding supplied value");
                if (operation.signature() != null
                  && !Strings.isNullOrEmpty(name)
                  && inVal != null
                  && inVal.value() != null) {
                  // signature isn't abstract so can't rely on the signature of the operation, only
                  // the data
                  operation.signature().addInput(name, inVal);
                }
              }
            } else {
              msgParam.value(inVal);
            }
          }
        }
        if (CallBlockOperation.class.isInstance(directiveOp)) {
          // Passes the remaining hops to a call block as its "message" input, so the child engine
          // continues routing with them.
          if (routingMessage != null && !routingMessage.isEmpty()) {
            directiveOp.input("message").value(routingMessage);
          }
        }
        // Listener operations are queued without the environment check that populateQueue applies.
        if (fExecutionQueue.add(directiveOp)) {
          directiveOp.state(OpState.QUEUED);
        }
      }
    } else if (fParent != null) {
      fParent.processMessage(message, inVals);
    } else {
      fLogger.debug(logMsg + " but no listeners found, proceeding with default");
    }
  }

  /**
   * The order matters: dispatch the message, queue ready operations, drain the queue, then decide
   * the final state. The finally block moves metrics to the parent, records the run time and
   * closes registered closeables even on failure. Each close error is logged and does not stop the
   * remaining closes. Returns the same plan object it was built with.
   */
  public ProcessPlan run(String message, Map<String, InVal> inVals) {
    long start = System.currentTimeMillis();
    try {

      fProcessPlan.state(ProcessState.IN_PROGRESS);

      processMessage(message, inVals);

      populateQueue();
      executeOps();
      checkComplete();
    } finally {
      postProcessMetrics();

      fProcessPlan.setRunTime(System.currentTimeMillis() - start);

      for (AutoCloseable autocloseable : fAutoCloseables) {
        try {
          autocloseable.close();
        } catch (Exception e) {
          fLogger.error(e.getMessage());
        }
      }
    }
    return fProcessPlan;
  }

  void requestSave() {
    fSaveRequested = true;
  }

  private void savePlan() {
    if (fSaveRequested) {
      getInstance(ISavePlan.class).savePlan(fProcessPlan);
      fSaveRequested = false;
    }
  }

  OpDatum opDatum(String name) {
    return fProcessPlan.operation(name);
  }

  /**
   * For a non-terminal plan, the result is true when any engine in the tree has requested a next
   * environment. For a COMPLETE, ERROR or CANCELLED plan, it is true only when running on MID.
   */
  boolean needsToChangeEnvironment() {
    if (!fProcessPlan.state().equals(ProcessState.COMPLETE)
      && !fProcessPlan.state().equals(ProcessState.ERROR)
      && !fProcessPlan.state().equals(ProcessState.CANCELLED)) {
      return nextEnvironment() != null;
    }
    return currentEnvironment().getEnv().equals(Environment.MID);
  }

  private void executeOps() {
    while (!fExecutionQueue.isEmpty()) {
      Operation operation = fExecutionQueue.remove();
      try {
        // For logger clean up second part of the op id (flow id)
        String opId = operation.id();
        // Logs under the segment after the last '.', e.g. "flow.step1" becomes "step1"; an id with
        // no dot is used whole.
        int dotIndex = opId.lastIndexOf('.');
        if (dotIndex > -1) {
          final String stepId = opId.substring(dotIndex + 1);
          fLogger.setOperation(stepId);
        } else {
          fLogger.setOperation(opId);
        }
        fUsageMetricsTracker.setTrackingInfo(operation.id());
        // Input transform errors are raised before execute, so an operation with a bad input never
        // runs and goes through handleOperationException instead.
        checkInValErrors(operation);
        operation.execute(++fOpExecutionOrder);
        removeCallBlock(operation.opData());
        savePlan();

        // Cancellation is checked only between operations, after the save, so the operation that
        // just ran keeps its results.
        if (isCancelled()) {
          handleCancellationRequest();
          return;
        }

        if (operation.hasDependents()) {
          populateQueue(operation.dependents());
        }
        // Falls back to a whole-plan rescan when the dependents queued nothing, so ops made ready
        // by other means are still found.
        if (fExecutionQueue.isEmpty()) {
          // execution produced no dependents, check current plan for anything that may be ready
          populateQueue();
        }
      } catch (Exception e) {
        // Most failures clear the queue, which ends this loop. An InvalidProcessException on MID
        // only requests GLIDE and leaves the queue as it was.
        handleOperationException(operation, e);
      } finally {
        fLogger.clearOperation();
      }
    }
  }

  /**
   * Any input carrying an error message aborts the operation. For the callSub operation, each
   * entry of a ValMap input is checked as well, so nested parameter errors surface too.
   */
  private void checkInValErrors(Operation operation) {
    for (InVal v : operation.opData().signature().inputs().values()) {
      if (CALL_SUB.equals(operation.opData().name())
        && v.value() != null
        && ValMap.class.isAssignableFrom(v.value().getClass())) {
        for (InVal vm : ((ValMap) v.value()).values()) {
          if (vm.getErrorMessage() != null) {
            throw new ValTransformException(vm.getErrorMessage());
          }
        }
      }
      if (v.getErrorMessage() != null) {
        throw new ValTransformException(v.getErrorMessage());
      }
    }
  }

  private void handleCancellationRequest() {
    String reason = fMonitor.getReason();
    fLogger.error(
      "Flow execution is cancelled upon receiving request. Reason is "
        + (reason.isEmpty() ? " undefined" : reason));
    fProcessPlan.state(ProcessState.CANCELLED);
    fExecutionQueue.clear();
  }

  /**
   * Called after every executed operation but acts only on call blocks. The config decides between
   * deleting the operation outright or delegating to the remover.
   */
  private void removeCallBlock(OpDatum opDatum) {
    if (opDatum.isCallBlock()) {
      if (engineConfig().removeOps()) {
        fProcessPlan.removeOp(opDatum);
      } else {
        fCallBlockRemover.removeCallBlock(opDatum, fProcessPlan);
      }
    }
  }

  /**
   * Records the failure on the operation and the plan, and stores an OpError taken from
   * OpException or built from the message. The transaction-cancelled exception type, or a
   * cancelled provider, marks this plan and every ancestor CANCELLED. That exception type is
   * rethrown, so it escapes executeOps and run.
   */
  private void handleOperationException(Operation operation, Exception e) {
    if (e instanceof InvalidProcessException
      && currentEnvironment().getEnv().equals(Environment.MID)) {
      // an InvalidProcessException on mid hands the operation over to glide instead of failing
      nextEnvironment(new PAEnvironment(Environment.GLIDE));
      return;
    }
    ITransactionCancellationProvider cancellationProvider =
      getInstance(ITransactionCancellationProvider.class);
    operation.state(OpState.ERROR);
    fProcessPlan.state(ProcessState.ERROR);
    fExecutionQueue.clear();
    String msg =
      String.format("Operation(%s) failed with error: %s", operation.id(),
        ExceptionUtils.getStackTrace(e));
    fLogger.error(msg);
    if (e instanceof OpException) {
      OpException ope = (OpException) e;
      OpError opError = ope.opError();
      operation.opData().opError(opError);
    } else {
      operation.opData().opError(new OpError(e.getMessage(), null));
    }
    if (cancellationProvider.isCancelled() || e.getClass().getCanonicalName()
      .equals("com.glide.sys.TransactionCancelledException")) {
      setCancelledRecursive(this);
    }
    if (e.getClass().getCanonicalName().equals("com.glide.sys.TransactionCancelledException")) {
      throw (RuntimeException) e;
    }
  }

  /**
   * Climbs through every ancestor regardless of subflow boundaries, so the whole engine tree ends
   * CANCELLED.
   */
  private void setCancelledRecursive(ProcessEngine parent) {
    parent.getCurrentPlan().state(ProcessState.CANCELLED);
    if (parent.getParent().isPresent()) {
      setCancelledRecursive(parent.getParent().get());
    }
  }

  void notifyDependent(String completedName, String dependentId) {
    fProcessPlan.operation(dependentId).dependencyComplete(completedName);
  }

  /**
   * A complete /end marks the plan COMPLETE, and only the top level closes its stage. Otherwise,
   * if no switch has been requested yet, the first ready operation that needs another environment
   * sets the next environment. QUEUED operations are reset to NOT_READY. The plan becomes WAITING
   * only if it is still IN_PROGRESS and no environment change is needed.
   */
  private void checkComplete() {
    if (fProcessPlan.operation(Message.addressTo(fProcessPlan.name(), "/end")).state()
      == OpState.COMPLETE) {
      if (fParent == null) {
        fLogger.debug("Flow Completed");
        updateCurrentStage(ProcessStage.Status.complete, null, null);
      }
      fProcessPlan.state(ProcessState.COMPLETE);

    } else {

      // check to see if any blocked ops need to change environment
      // only do this if the current environment hasn't already asked to change
      if (nextEnvironment() == null) {
        for (OpDatum opDatum : fProcessPlan.operationsMutable()) {
          if (!opDatum.isMessage() && opDatum.isReady()) {
            Operation operation = Operation.create(opDatum, this);
            // Set to NOT_READY before checking, so an operation that cannot run here is not left
            // looking queued.
            operation.state(OpState.NOT_READY); // op can't be executing and waiting
            try {
              PAEnvironment nextEnv =
                fEnvironmentChecker.verifyNoEnvironmentConflict(operation, currentEnvironment());
              if (nextEnv != null) {
                nextEnvironment(nextEnv);
                break;
              }
            } catch (Exception e) {
              handleOperationException(operation, e);
            }
          }
        }
      }

      fProcessPlan
        .operationsMutable()
        .forEach(
          op -> {
            // running operations should now be considered NOT_READY
            if (op.state() == OpState.QUEUED) {
              op.state(OpState.NOT_READY);
            }
          });

      // if we need to change environment, the plan is not waiting
      if (fProcessPlan.state().equals(ProcessState.IN_PROGRESS)
        && !needsToChangeEnvironment()) {
        fProcessPlan.state(ProcessState.WAITING);
      }
    }
  }

  /**
   * Child engines hand their usage metrics to the parent, so the root tracker holds the totals for
   * the tree.
   */
  private void postProcessMetrics() {
    if (fParent != null) {
      fUsageMetricsTracker.moveMetricsTo(fParent.usageMetricsTracker());
    }
  }

  /**
   * Example: an engine built for MID reports IGlideOnly operations as excluded.
   */
  boolean environmentExcludes(Operation operation) {
    Class<?> exclude = fForMid ? IGlideOnly.class : IMidOnly.class;
    return exclude.isAssignableFrom(operation.getClass());
  }

  private boolean isCancelled() {
    return fMonitor != null && fMonitor.isCancelled();
  }

  public ProcessPlan getCurrentPlan() {
    return fProcessPlan;
  }

  // IExecutionContext implementation

  @Override
  public IPFLogger logger() {
    return fLogger;
  }

  @Override
  public IPFScopeProvider scoper() {
    return fScoper;
  }

  @Override
  public String planId() {
    return fProcessPlan.id();
  }

  @Override
  public EngineConfig engineConfig() {
    return fEngineConfig;
  }

  @Override
  public PAEnvironment currentEnvironment() {
    return fEnvironmentState.getCurrentEnvironment();
  }

  PAEnvironment nextEnvironment() {
    return fEnvironmentState.getNextEnvironment();
  }

  private void nextEnvironment(PAEnvironment nextEnv) {
    fEnvironmentState.setNextEnvironment(nextEnv);
  }

  @Override
  public <T> T getInstance(Class<T> klass) {
    return fInjector.getInstance(klass);
  }

  @Override
  public String planName() {
    return fProcessPlan.name();
  }

  @Override
  public String rootContextId() {
    // Climbs fParent links to the top-level engine and returns that plan's id.
    return lookForRootContextId(this);
  }

  /**
   * Will recurse up the parent engines and find the top level id
   *
   * @param processEngine the engine to start from
   * @return the top level plan id
   */
  private String lookForRootContextId(ProcessEngine processEngine) {
    if (processEngine.fParent == null) {
      return processEngine.planId();
    }
    return lookForRootContextId(processEngine.fParent);
  }

  @Override
  public List<String> routingTable() {
    return fProcessPlan.routingTable();
  }

  @Override
  public IUsageMetricsTracker usageMetricsTracker() {
    return fUsageMetricsTracker;
  }

  /**
   * Stages exist only on the top-level plan, so children forward upward. An error status marks the
   * current stage as errored and ignores nextStage.
   */
  void updateCurrentStage(ProcessStage.Status status, String message, String nextStage) {
    // only top level has the stages
    if (fParent != null) {
      fParent.updateCurrentStage(status, message, nextStage);

    } else {
      if (message != null && message.length() > 0) {
        fLogger.info(message);
      }
      if (status == ProcessStage.Status.error) {
        fProcessPlan.errorStage();
      } else {
        fProcessPlan.startStage(nextStage);
      }
    }
  }

  /**
   * Adds the operation without registering dependencies or queueing it; a later populateQueue scan
   * runs it once it is ready.
   */
  public void addRetryOpToPlan(final OpDatum opDatum) {
    final Set<OpDatum> opSet = new HashSet<>();
    opSet.add(opDatum);
    fProcessPlan.addOps(opSet);
  }

  @Override
  public void registerCloseable(AutoCloseable autocloseable) {
    fAutoCloseables.add(autocloseable);
  }

  public Optional<ProcessEngine> getParent() {
    return fParent == null ? Optional.empty() : Optional.of(fParent);
  }
}
