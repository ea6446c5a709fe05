package com.draritra.process_flow.engine;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.draritra.process_flow.engine.environment.RuntimeEnvironmentFactory;
import com.draritra.process_flow.engine.serialization.MapperFactory;
import com.draritra.process_flow.exception.OpError;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 
 * Represents an &#x60;Operation&#x2F;Schema&#x2F;Id&#x60; definition
 * within a plan. It maintains the ids of the operations that depend on it
 * and the ids of the operations it depends on.
 *
 */
public class OpDatum implements IComponentSignature, Comparable<OpDatum>, IQuiesceAware {
	/**
	 * Shared empty sentinel for both dependency sets. Code compares against it by identity and
	 * swaps in a fresh HashSet before any add, so this instance is never written.
	 */
	private static final ImmutableSet<String> IMMUTABLE_EMPTY_SET = ImmutableSet.copyOf((Set<? extends String>) Collections.EMPTY_SET);
	/**
	 * Default runtime info shared by every op, kept by identity until addRuntimeInfo needs a
	 * private map.
	 */
	private static final ImmutableMap<String,Object> DEFAULT_RUNTIME_INFO_MAP = ImmutableMap.of("runtime_env", RuntimeEnvironmentFactory.getDefaultRuntimeEnvironment());
			
	@JsonProperty("opClass")
	private String fOpClass;

	@JsonProperty("name")
	private String fName;

	@JsonProperty("id")
	private String fId;

	@JsonProperty("signature")
	private Signature fSignature;

	@JsonProperty("startTime")
	private String fStartTime;
	
	@JsonProperty("endTime")
	private String fEndTime;

	@JsonProperty("runTime")
	private long fRunTime;
	
	@JsonProperty("scope")
	private String fScope;
	
	@JsonProperty("parentActionID")
	private String fParentActionID;
	
	@JsonProperty("error")
	private OpError fOpError;

	@JsonProperty("state")
	private OpState fState = OpState.NOT_READY;

	@JsonProperty("dependents")
	private Set<String> fDependents;
	
	@JsonProperty("dependentOn")
	private Set<String> fDependentOn;

	@JsonProperty("executionOrder")
	private int fExecutionOrder = 0;
	
	@JsonProperty("runtimeInfo")
	private Map<String, Object> fRuntimeInfo;

	// anything "quiesce-aware" registers with the op datum and is consulted
	// in canQuiesce.
	@JsonIgnore
	private Set<IQuiesceAware> fQuiesceAwares = new HashSet<IQuiesceAware>();
	
	/**
	 * Lazily cached class checks; null means not yet looked up.
	 */
	private Boolean fIsListener;
	private Boolean fIsMessage;
	private Boolean fIsCallBlock;
	
	/**
	 * Used by Jackson when reading JSON. A missing signature becomes an empty Signature, so
	 * fSignature is never null.
	 */
	@SuppressWarnings("unused")
	@JsonCreator
	private OpDatum(
			@JsonProperty("opClass") String opClass, 
			@JsonProperty("name") String name,
			@JsonProperty("id") String id,
			@JsonProperty("signature") Signature signature, 
			@JsonProperty("scope") String scope,
			@JsonProperty("error") OpError opError,
			@JsonProperty("executionOrder") int executionOrder,
			@JsonProperty("parentActionID") String parentActionID) throws InvalidProcessException {
		fOpClass = opClass;
		fId = id;
		fName = name;
		fSignature = (signature == null) ? new Signature() : signature;
		fScope = scope;
		fOpError = opError;
		
		// initialized here; values present in the JSON replace these afterwards.
		fDependentOn = IMMUTABLE_EMPTY_SET;
		fDependents = IMMUTABLE_EMPTY_SET;
		fExecutionOrder = executionOrder;
		fRuntimeInfo = DEFAULT_RUNTIME_INFO_MAP;
		fParentActionID = parentActionID;
	}
	
	public OpDatum(String opClass, String name, String id, Signature schema, String scope) {
		this(opClass, name, id, schema, scope, null, 0, null);
	} 
	
	public OpDatum(String opClass, String name, String id, Signature schema, String scope, String parentActionID) {
		this(opClass, name, id, schema, scope, null, 0, parentActionID);
	}
	
	public String id() {
		return fId;
	}
	
	public String name() {
		return fName;
	}
	
	public String opClass() {
		return fOpClass;
	}
	
	public long runTime() {
		return fRunTime;
	}

	public void runTime(long runTime) {
		fRunTime = runTime;
	}

	public Integer executionOrder() {
		return fExecutionOrder;
	}

	/**
	 * Unboxed on assignment, so a null order throws NullPointerException.
	 */
	public void executionOrder(Integer order) {
		fExecutionOrder = order;
	}
	
	public String startTime() {
		return fStartTime;
	}

	public void startTime(String startTime) {
		// Interned so equal timestamp strings across ops share one instance.
		fStartTime = (startTime == null) ? null : startTime.intern();
	}
	
	public String endTime() {
		return fEndTime;
	}
	
	public void endTime(String endTime) {
		fEndTime = (endTime == null) ? null : endTime.intern();
	}

	public InVal input(String name) {
		return fSignature.input(name);
	}

	public OutVal output(String name) {
		return fSignature.output(name);
	}

	public ImmutableMap<String, InVal> inputs() {
		return fSignature.inputs();
	}

	public ImmutableMap<String, OutVal> outputs() {
		return fSignature.outputs();
	}

	public Signature signature() {
		return fSignature;
	}

	public String toString() {
		return String.format("%s:'%s'", this.opClass(), this.id());
	}

	public ImmutableMap<String, Object> runtimeInfo() {
		// Non-default maps are returned as an immutable copy, so later addRuntimeInfo calls don't
		// show through.
		return (fRuntimeInfo == DEFAULT_RUNTIME_INFO_MAP) ? DEFAULT_RUNTIME_INFO_MAP : ImmutableMap.copyOf(fRuntimeInfo);
	}
	
	/**
	 * Example: from the default, adding ("x", v) gives {runtime_env: default, x: v}; adding
	 * ("runtime_env", e) for another e gives {runtime_env: e}; re-adding the default environment
	 * changes nothing.
	 */
	public void addRuntimeInfo(String key, Object value) {
		if (fRuntimeInfo == DEFAULT_RUNTIME_INFO_MAP) {
			// most of the time, the default will suffice.  if we're not storing
			// the default, then there are overriding values.
			
			// if we're just overwriting with the default, we're done -- no reason to create
			// a map
			if ("runtime_env".equals(key) &&
				RuntimeEnvironmentFactory.getDefaultRuntimeEnvironment() == value) {
				return;
			} else {
				// create a new map and copy over the default map values (unless we're overriding
				// the default runtime environment)
				fRuntimeInfo = new HashMap<String, Object>();
				// Skipping the copy loses nothing: the default map holds only runtime_env, which
				// the put below replaces.
				if (!"runtime_env".equals(key)) {
					fRuntimeInfo.putAll(DEFAULT_RUNTIME_INFO_MAP);
				}
			}
		}
		fRuntimeInfo.put(key, value);
	}
	
	public ImmutableSet<String> dependents() {
		return (fDependents == IMMUTABLE_EMPTY_SET) ? IMMUTABLE_EMPTY_SET : ImmutableSet.copyOf(fDependents);
	}
	
	/**
	 * Returns the actual set of dependents rather than a copy.
	 * 
	 * @return actual set that is used internally (do not change)
	 */
	Set<String> dependentsMutable() {
		// The sentinel is immutable, so writing to the result throws when there are no dependents.
		return (fDependents == IMMUTABLE_EMPTY_SET) ? IMMUTABLE_EMPTY_SET : fDependents;
	}
	
	public static OpDatum fromJSON(InputStream json) {
		try {
			OpDatum opDatum = (OpDatum) MapperFactory.getReader(OpDatum.class).readValue(json);
			
			json.close();
			
			return opDatum;
		} catch (IOException e) {
			// Rethrown as ProcessAutomationException, so callers need not declare IOException.
			throw new ProcessAutomationException(e.getMessage(), e);
		}
	}

	/**
	 * mechanism for determining if this op datum is in a state that it can be
	 * executed.
	 * 
	 * @return true if the op datum is ready
	 */
	@JsonIgnore
	public boolean isReady() {
		// Has a side effect: a NOT_READY op with no remaining dependencies (null or empty) and all
		// inputs valued is moved to READY. Nothing here moves it back; terminal or QUEUED ops
		// always report false.
		if (!isTerminal() && state() != OpState.QUEUED) {
			// if there are (1) no dependencies, and (2) all of our inputs have values,
			// then mark the op datum as ready.
			if (((fDependentOn == null) || (fDependentOn.size() == 0)) &&
				fSignature.doAllInputsHaveValues()) {
				state(OpState.READY);
			}
			return (state() == OpState.READY);
		}
		
		return false;
	}
	
	/**
	 * Mechanism for determining if the op datum has finished running.  Terminal
	 * states are complete and ERROR.
	 * 
	 * @return true if the state is terminal
	 */
	boolean isTerminal() {
		return ((state() == OpState.COMPLETE) || (state() == OpState.ERROR));
	}
	
	/**
	 * whether the op is a listener
	 * 
	 * @return true if the op class is a directive operation
	 */
	boolean isListener() {
		if (fIsListener == null) {
			fIsListener = OpDatumClassHelper.isListener(fOpClass);
		}
		return fIsListener;
	}
	
	boolean isMessage() {
		if (fIsMessage == null) {
			fIsMessage = OpDatumClassHelper.isMessage(fOpClass);
		}
		return fIsMessage;
	}

	boolean isCallBlock() {
		if (fIsCallBlock == null) {
			fIsCallBlock = OpDatumClassHelper.isCallBlock(fOpClass);
		}
		return fIsCallBlock;
	}
	
	/**
	 * What inputs do I need to be marked as "clean" so that I can operate.
	 * @return Set of UnValued InVals that have references (needing valuation)
	 */
	protected Set<InVal> unvaluedInputs() {
		// Inputs without a reference are never included, even if they hold no value.
		Set<InVal> unValued = inputs().values().stream().filter(
									inVal -> inVal.hasReference() && !inVal.hasValue()).collect(Collectors.toSet());
		return unValued;
	}

	public OpState state() {
		return fState;
	}

	public void state(OpState opState) {
		fState = opState;
	}

	public String scope() {
		return fScope;
	}
	
	public String parentActionID() {
		return fParentActionID; 
	}
	
	public OpError opError() {
		return fOpError;
	}

	public void opError(OpError opError) {
		fOpError = opError; 
	}
	
	/**
	 * Unknown ids are ignored. Removing the last id restores the sentinel, which isReady treats as
	 * no dependencies.
	 */
	void dependencyComplete(String id) {
		if (fDependentOn != IMMUTABLE_EMPTY_SET) {
			fDependentOn.remove(id);
			if (fDependentOn.isEmpty()) {
				fDependentOn = IMMUTABLE_EMPTY_SET;
			}
		}
	}
	
	/**
	 * Null ids are ignored, and adding an id twice keeps one entry.
	 */
	public void dependentOn(String id) {
		if (id != null) {
			if (fDependentOn == IMMUTABLE_EMPTY_SET) {
				fDependentOn = new HashSet<String>();
			}
			fDependentOn.add(id);
		}
	}
	
	public ImmutableSet<String> dependentOn() {
		return (fDependentOn == IMMUTABLE_EMPTY_SET) ? IMMUTABLE_EMPTY_SET : ImmutableSet.copyOf(fDependentOn);
	}
	
	void registerDependent(String id) {
		if (id != null) {
			if (fDependents == IMMUTABLE_EMPTY_SET) {
				fDependents = new HashSet<String>();
			}
			fDependents.add(id);
		}
	}
	
	@Override
	public int hashCode() {
		// Identity is opClass, name and id only; state, timing, signature and dependencies play no
		// part, so equals and hashCode stay stable while an op runs.
		return Objects.hash(opClass(), name(), id());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OpDatum opDatum = (OpDatum) obj;
		return Objects.equals(this.opClass(), opDatum.opClass())
				&& Objects.equals(this.name(), opDatum.name())
				&& Objects.equals(this.id(), opDatum.id());
	}

	@Override
	public int compareTo(OpDatum o) {
		// Orders by start time, then executionOrder. Both start times must be set in this pattern
		// or parsing throws. A result of 0 does not imply equals: distinct ops started in the same
		// second with the same order compare equal.
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); 
		LocalDateTime thisStartTime = LocalDateTime.parse(this.startTime(), dtf);
		LocalDateTime thatStartTime = LocalDateTime.parse(o.startTime(), dtf);
		
		if (thisStartTime.isAfter(thatStartTime)) {
			return 1;
		}
		else if (thatStartTime.isAfter(thisStartTime)) {
			return -1;
		}
		else {
			if ((this.executionOrder().intValue() > o.executionOrder().intValue())){
				return 1;
			}
			else if ((o.executionOrder().intValue() > this.executionOrder().intValue())){
				return -1;
			}
			else {
				return 0;
			}
		}
		
	}

	@Override
	public Status canQuiesce() {
		// An empty registry means the op can quiesce. The first refusing status found is returned;
		// with several refusals, HashSet iteration order decides which.
		for (IQuiesceAware qa : fQuiesceAwares) {
			Status status = qa.canQuiesce();
			if (!status.getResult()) {
				return status;
			}
		}
		// if we fell through, then it is possible for us to quiesce.
		return new IQuiesceAware.Status(true/*can quiesce*/);
	}

	public void registerQuiesceAware(IQuiesceAware qa) {
		fQuiesceAwares.add(qa);
	}
}
