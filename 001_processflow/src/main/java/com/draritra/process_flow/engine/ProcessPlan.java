/*
 * Holds a runnable flow. Its parts are a map of operation data keyed by op id, nested block plans,
 * a list of stages with their statuses, the run state, and metadata, all stored as Jackson
 * properties. Building a plan stores every op first and then registers each op as a dependent of
 * the ops it depends on. The stage methods keep fCurrentStage pointing at an element of fStages:
 * startStage completes the previous stage and skips earlier pending ones. Cloning, block copies
 * and JSON in/out all go through MapperFactory inside dedupe filter chains. toJSON and fromJSON
 * open a chain only when no filters are set yet.
 */
package com.draritra.process_flow.engine;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.util.TokenBuffer;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.draritra.process_flow.engine.serialization.MapperFactory;
import com.draritra.process_flow.engine.serialization.PlanProxy;
import com.draritra.process_flow.engine.serialization.filter.val.ValDeserializeFilterChain;
import com.draritra.process_flow.engine.serialization.filter.val.ValSerializeFilterChain;
import com.draritra.process_flow.engine.stages.IProcessStageListener;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.model.EnvironmentStatus;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.model.stages.Stage;
import com.draritra.process_flow.val.OutVal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class ProcessPlan {

    /**
     * This is the value to use for the readlimit parameter on a mark() call to a Stream object
     * InputStream.mark(readlimit) -> This says, we can mark up to readLimit bytes in a stream only
     * until we decide to call reset(). reset() will reset the stream at the point we called mark()
     * If we stream more than readLimit bytes before calling reset(), reset() may fail with an
     * IOException. If still within this readlimit, reset() will reset us back to this mark()
     */
    private static final int MARK_BUFFER = 1024 * 1024;

    private final String fId;
    private final String fName;
    private String fDomainId;
    private EnvironmentStatus fEnvironmentStatus;
    private IProcessStageListener fStageListener;
    // The stages for the flow; empty until stages are set
    private List<ProcessStage> fStages;
    /**
     * Ops keyed by op id. An op added with an id already present replaces the earlier one.
     */
    private final Map<String, OpDatum> fPlan;
    /**
     * Nested block plans keyed by block id. The constructor stores the map it is given without
     * copying it, and addBlock writes into that map.
     */
    private final Map<String, ProcessPlan> fBlocks;
    private ProcessState fState;
    /**
     * Created on the first origins() call when unset, so the getter does not return null.
     */
    private Map<String, String> fOrigins;
    private FlowDetail fFlowDetail;
    private long fRunTime;
    private int fEngineCapabilityVersion;
    private boolean fIsTestRun;
    // Ids of operations added for routing
    private List<String> fRoutingTable;
    /** The current stage this process is in.  Null if no stage is currently in progress */
    private ProcessStage fCurrentStage;
    private String fCallingScope;
    private String fCallingSource;
    private String fParentID;

    /**
     * Builds a fresh plan with no id, an empty block map, WAITING state, no stages, zero run time,
     * the current engine capability version, and not flagged as a test run.
     */
    public ProcessPlan(String name, Set<OpDatum> ops) {
        this(null, name, ops, new HashMap<>(), ProcessState.WAITING, null, 0, ProcessEngine.CURRENT_ENGINE_CAPABILITY_VERSION, false);
    }

    /**
     * Jackson entry point, also used by the public constructor. The environment status always
     * starts as NONE because it is not one of these properties.
     */
    @JsonCreator
		ProcessPlan(
        @JsonProperty("id") String id,
        @JsonProperty("name") String name,
        @JsonProperty("ops") Set<OpDatum> ops,
        @JsonProperty("blocks") Map<String, ProcessPlan> blocks,
        @JsonProperty("state") ProcessState state,
        @JsonProperty("stages") List<ProcessStage> stages,
        @JsonProperty("runTime") long runTime,
        @JsonProperty("engineCapabilityVersion") int engineCapabilityVersion,
        @JsonProperty("isTestRun") boolean isTestRun
    ) {
        fId = id;
        fName = name;
        fState = state;
        fPlan = new HashMap<>();
        fEnvironmentStatus = EnvironmentStatus.NONE;
        // A null stage list becomes an empty mutable list. withStages relies on this for its
        // isEmpty check, and startStage for iteration and removal.
        fStages = stages == null ? new ArrayList<>() : stages;
        fBlocks = blocks;
        fRunTime = runTime;
        fEngineCapabilityVersion = engineCapabilityVersion;
        fIsTestRun = isTestRun;
        // Restores stage tracking after deserialisation by picking the first stage still
        // in_progress. If none is in progress there is no current stage.
        fCurrentStage = fStages.stream().filter(ps -> ps.status() == ProcessStage.Status.in_progress).findFirst().orElse(null);
        addOps(ops);
        fRoutingTable = new ArrayList<>();
    }

    /**
     * Runs in two passes. Every op goes into fPlan before any dependency is resolved, so a
     * dependency in the same batch is found whatever the set's iteration order. With one pass, if
     * B depends on A and B came first, A would not yet be in the plan and B would never be
     * registered as its dependent.
     */
    void addOps(Set<OpDatum> ops) {
        ops.forEach(opDatum -> {
            OpDatum datum = this.fPlan.put(opDatum.id(), opDatum);
        });
        //step 2 - build dependents
        ops.forEach(opDatum -> registerOpDependencies(opDatum));
    }

    /**
     * Only removes a COMPLETE op. Returns false for any other state, or when no op with that id is
     * in the plan.
     */
    boolean removeOp(OpDatum op) {
        if (op.state() != OpState.COMPLETE)
            return false;
        return this.fPlan.remove(op.id()) != null;
    }

    /**
     * For each id this op depends on, records this op as a dependent of that op. Ids with no op in
     * the plan are skipped without error.
     */
    void registerOpDependencies(OpDatum op) {
        op.dependentOn().forEach(dependency -> {
            OpDatum dependencyOp = operation(dependency);
            if (dependencyOp != null) {
                dependencyOp.registerDependent(op.id());
            }
        });
    }

    public OpDatum operation(String id) {
        return fPlan.get(id);
    }

    /**
     * Deep copy by write-and-read, with dedupe filter chains open only for its duration. The plan
     * is written anew each time, so the copy holds every change made since an earlier clone.
     */
    @Override
    public ProcessPlan clone() {
        //write out the plan and read it back in
        try (ValSerializeFilterChain serializationChain = new ValSerializeFilterChain().withDedupe();
             ValDeserializeFilterChain deserializationChain = new ValDeserializeFilterChain().withDedupe()
        ) {
            // Serialises into a Jackson TokenBuffer rather than text, then reads a new plan back
            // from that buffer.
            TokenBuffer tokenBuffer = MapperFactory.writeToTokenBuffer(this);

            return MapperFactory.readFromTokenBuffer(tokenBuffer, ProcessPlan.class);
        } catch (IOException e) {
            // I/O failures during the copy surface as an unchecked ProcessAutomationException
            // naming the plan id.
            throw new ProcessAutomationException("Unable to clone plan = " + id(), e);
        }
    }

    @JsonProperty("id")
    public String id() {
        return fId;
    }

    @JsonProperty("name")
    public String name() {
        return fName;
    }

    /**
     * Writes into an in-memory buffer through the stream overload and decodes the bytes as UTF-8.
     */
    public String toJSON() {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            toJSON(out);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new ProcessAutomationException("Unable to serialize process plan to JSON", e);
        }
    }

    public void toJSON(OutputStream out) {
        try {
            ValSerializeFilterChain serializeFilterChain = null;
            // Opens a dedupe chain only when none is set, so a chain set by the caller stays in
            // effect and is not closed here.
            if (ValSerializeFilterChain.hasZeroFiltersSet()) {
                serializeFilterChain = new ValSerializeFilterChain().withDedupe();
            }
            try {
                MapperFactory.getWriter().writeValue(out, this);
            } finally {
                if (serializeFilterChain != null) {
                    serializeFilterChain.close();
                }
            }
            // When writing to standard output, ends the output with a newline.
            if (System.out.equals(out)) {
                System.out.println();
            }
        } catch (IOException e) {
            throw new ProcessAutomationException("Unable to serialize process plan to JSON", e);
        }
    }

    public static ProcessPlan fromJSON(String json) {
        return fromJSON(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }


    public static ProcessPlan fromJSON(InputStream json) {
        String msg;
        try {
            // WARNING do not call additional ObjectMapper functions before marking json stream
            // so we have original json for debugging
            if (json.markSupported()) {
                // Marking first lets the catch block rewind and quote up to MARK_BUFFER bytes of
                // the original text. Streams without mark support give an error message without
                // the JSON.
                json.mark(MARK_BUFFER);
            }
            ValDeserializeFilterChain deserializeFilterChain = null;
            if (ValDeserializeFilterChain.hasZeroFiltersSet()) {
                deserializeFilterChain = new ValDeserializeFilterChain().withDedupe();
            }
            try {
                ObjectReader reader = MapperFactory.getReader(ProcessPlan.class);


                // Parses to a tree first so the top-level fields can be inspected before choosing
                // a target type.
                final JsonNode node = reader.readTree(json);
                // A document with a top-level "persistor" field is read as a PlanProxy and its
                // plan returned. Any other document maps straight onto ProcessPlan.
                if (node.has("persistor")) {
                    reader = MapperFactory.getReader(PlanProxy.class);
                    return ((PlanProxy) reader.readValue(node)).plan();
                } else {
                    return reader.readValue(node);
                }
            } finally {
                if (deserializeFilterChain != null) {
                    deserializeFilterChain.close();
                }
            }
        } catch (IOException e) {
            msg = "unable to deserialize process plan from JSON.";
            if (json.markSupported()) {
                try {
                    // Rewinds to the mark so the quoted text starts at the beginning of the input.
                    json.reset();
                    msg += "original JSON: " + readStream(json, MARK_BUFFER);
                } catch (IOException e1) { // should never get here, have marked json.
                    msg += " Cannot extract original JSON from stream.";
                }
            }
            throw new ProcessAutomationException(msg, e);
        }
    }

    /**
     * Returns listener ops whose id equals the message and that are message ops or not yet
     * terminal. Because ids are map keys, the set holds at most one op, and it is empty when
     * nothing matches.
     */
    Set<OpDatum> listenersFor(String message) {

        Set<OpDatum> listeners = new HashSet<>();
        for (OpDatum opDatum : fPlan.values()) {
            if (opDatum.isListener()) {
                if ((opDatum.isMessage() || !opDatum.isTerminal()) && opDatum.id().equals(message)) {
                    listeners.add(opDatum);
                }
            }
        }
        return listeners;

    }

    @JsonProperty("ops")
    public Set<OpDatum> operations() {
        // Immutable snapshot: ops added or removed later are not reflected in it.
        return ImmutableSet.copyOf(fPlan.values());
    }

    Collection<OpDatum> operationsMutable() {
        // Live view of the map's values, so removing an element through it removes that op from
        // the plan.
        return fPlan.values();
    }

    @JsonProperty("blocks")
    Map<String, ProcessPlan> blocks() {
        // Immutable copy, so callers cannot add blocks except through addBlock.
        return ImmutableMap.copyOf(fBlocks);
    }

    // Lowest execution order among the plan's ops
    int executionOrder() {
        // Orders ops by executionOrder. Ops with equal order count as duplicates and only one is
        // kept, which does not change the minimum.
        Set<OpDatum> sorted = new TreeSet<>(
            new Comparator<OpDatum>() {
                @Override
                public int compare(OpDatum o1, OpDatum o2) {
                    return o1.executionOrder().compareTo(o2.executionOrder());
                }
            });

        sorted.addAll(fPlan.values());
        // The first element of the sorted set is the lowest order. On a plan with no ops, next()
        // throws NoSuchElementException.
        return sorted.iterator().next().executionOrder();
    }

    @JsonProperty("state")
    public ProcessState state() {
        return fState;
    }

    boolean isTerminal() {
        // True only for COMPLETE, ERROR and CANCELLED.
        return state().isTerminatedState();
    }

    void state(ProcessState state) {
        fState = state;
    }

    @JsonProperty("origins")
    public Map<String, String> origins() {
        if (fOrigins == null)
            fOrigins = new HashMap<>();
        return fOrigins;
    }

    @JsonProperty("origins")
    public void origins(Map<String, String> origins) {
        fOrigins = origins;
    }

    @JsonProperty("flowDetail")
    public FlowDetail getFlowDetail() {
        return fFlowDetail;
    }

    @JsonProperty("flowDetail")
    public void setFlowDetail(FlowDetail flowDetail) {
        fFlowDetail = flowDetail;
    }

    public long getRunTime() {
        return fRunTime;
    }

    public void setRunTime(long runTime) {
        fRunTime = runTime;
    }

    public OpDatum endOp() {
        // Looks up the op whose id is the plan name followed by "./end"; for a plan named "orders"
        // that is "orders./end". Returns null when there is no such op.
        return operation(fName + "." + "/end");
    }

    public OutVal output(String name) {
        // Reads from the end op, so this needs endOp() to find one.
        return endOp().output(name);
    }

    public Map<String, OutVal> outputs() {
        return endOp().outputs();
    }

    @JsonProperty("engineCapabilityVersion")
    public int engineCapabilityVersion() {
        return fEngineCapabilityVersion;
    }

    @JsonProperty("isTestRun")
    public boolean isTestRun() {
        return fIsTestRun;
    }

    @JsonProperty("isTestRun")
    public void isTestRun(boolean isTestRun) {
        fIsTestRun = isTestRun;
    }

    @JsonProperty("domainId")
    public String getDomainId() {
        return fDomainId;
    }

    @JsonProperty("domainId")
    public void setDomainId(String domainId) {
        fDomainId = domainId;
    }

    public void addBlock(String id, ProcessPlan blockPlan){
        // The first block registered under an id is kept; later adds with the same id are ignored.
        if (!fBlocks.containsKey(id)) {
            fBlocks.put(id, blockPlan);
        }
    }

    public ProcessPlan copyBlock(String id){
        ProcessPlan blockPlan = fBlocks.get(id);
        // Hands out a deep clone so the stored block stays unchanged by whoever runs the copy.
        return blockPlan.clone();
    }

    public void addRoutingOperation(String operationId) {
        // Null ids are ignored.
        if (operationId == null) {
            return;
        }
        fRoutingTable.add(operationId);
    }

    public void addRoutingTable(List<String> routingTable) {
        // Null or empty lists are ignored.
        if (routingTable == null || routingTable.isEmpty()) {
            return;
        }
        fRoutingTable.addAll(routingTable);
    }

    public List<String> routingTable() {
        // Returns a copy, so callers cannot change the plan's routing table through it.
        List<String> newRoutingTable = new ArrayList<String>();
        newRoutingTable.addAll(fRoutingTable);
        return newRoutingTable;
    }

    /**
     * @return An immutable copy of the stages for this flow; empty if there are no stages
     */
    @JsonProperty("stages")
    public List<ProcessStage> stages() {
        if (fStages == null) {
            // precautionary
            return ImmutableList.of();
        }
        return ImmutableList.copyOf(fStages);
    }

    void errorStage() {
        // Marks the current stage as error but keeps it as the current stage.
        if (fCurrentStage != null) {
            fCurrentStage.status(ProcessStage.Status.error);
        }
    }

    /**
     * Moves tracking to the stage whose value matches stageValue. Example: with stages A, B and C
     * and A in progress, startStage("C") marks A complete and C in progress, notifies the listener
     * of C, and marks B skipped. B is also removed from the list if it is not expected.
     */
    void startStage(final String stageValue) {
        if (fCurrentStage != null && fCurrentStage.status() == ProcessStage.Status.in_progress) {
            fCurrentStage.status(ProcessStage.Status.complete);
        }
        // The first stage with a matching value wins. If none matches there is no current stage
        // and the listener is not called.
        fCurrentStage = fStages.stream().filter(ps -> ps.stage().value().equals(stageValue)).findFirst().orElse(null);
        if (fCurrentStage != null) {
            fCurrentStage.status(ProcessStage.Status.in_progress);
            if (stageListener() != null) {
                stageListener().update(fCurrentStage);
            }
        }
        // Walks stages up to the new current stage and skips each pending one. When no stage
        // matched, the walk covers the whole list.
        for (final Iterator<ProcessStage> iterator = fStages.iterator(); iterator.hasNext(); ) {
            final ProcessStage ps = iterator.next();
            if (ps == fCurrentStage) {
                break;
            }
            if (ps.status() == ProcessStage.Status.pending) {
                ps.status(ProcessStage.Status.skipped);
                if (!ps.stage().expected()) {
                    // Removal goes through the iterator so the list can change during the walk.
                    // Unexpected stages that were skipped disappear from the plan's stages.
                    iterator.remove();
                }
            }
        }
    }

    @JsonProperty("stageListener")
    IProcessStageListener stageListener() {
        return fStageListener;
    }

    @JsonProperty("stageListener")
    public void addStageListener(IProcessStageListener stageListener) {
        fStageListener = stageListener;
    }

    @JsonProperty("callingScope")
    public String callingScope() {
        return this.fCallingScope;
    }

    @JsonProperty("callingScope")
    public void setCallingScope(String callingScope) {
        this.fCallingScope = callingScope;
    }

    @JsonProperty("parentID")
    public String parentID() {
        return fParentID;
    }

    @JsonProperty("parentID")
    public void setParentID(String parentID) {
        this.fParentID = parentID;
    }

    /**
     * Sets the stages of this plan, each starting as pending.  Stages may only be set once.
     */
    public void withStages(LinkedHashSet<Stage> stages) {
        // A null set is ignored.
        if (stages == null) {
            return;
        }
        // Stages can be set only once, and that includes stages restored from JSON.
        if (!fStages.isEmpty()) {
            throw new InvalidProcessException("Stages have already been set for this Plan");
        }
        // Each stage is wrapped as a new ProcessStage that starts pending, in the set's iteration
        // order.
        this.fStages = stages.stream().map(stage -> new ProcessStage(stage)).collect(Collectors.toList());
    }

    /*
        Returns the smallest iteration number for which key + number is an op id in the plan, or 0 if none is found
     */
    public int getMinItem(String key) {
        // The loop stops at fPlan.size(). E.g. key "item" with 3 ops checks "item1" to "item3".
        for (int iterNo = 1; iterNo <= fPlan.size(); iterNo++) {
            String itemIndex = key + iterNo;
            if (fPlan.get(itemIndex) != null) {
                return iterNo;
            }
        }

        return 0;
    }

    public void injectOpAtEnd(OpDatum newLastOp) {
        // The new op is stored before the end op is looked up. If the plan has no end op, the
        // dependency calls that follow fail.
        fPlan.put(newLastOp.id(), newLastOp);

        OpDatum endDirectiveOp = endOp();

        if (endDirectiveOp.dependentOn().isEmpty()) {
            throw new ProcessAutomationException("Expected end directive to be dependent on at least one op");
        }

        // Only the first id in the end op's dependency collection is used as the op to splice
        // after.
        String lastOpId = endDirectiveOp.dependentOn().iterator().next();
        OpDatum lastOp = operation(lastOpId);
        // Links that op to the new op and the new op to the end op. For X followed by end, this
        // gives X, then the new op, then end.
        lastOp.registerDependent(newLastOp.id());
        newLastOp.dependentOn(lastOpId);

        newLastOp.registerDependent(endDirectiveOp.id());
        endDirectiveOp.dependentOn(newLastOp.id());
    }

    public void setCallingSource(String callingSource) {
        this.fCallingSource = callingSource;
    }

    public String getCallingSource() {
        return fCallingSource;
    }

    public void setEnvironmentStatus(EnvironmentStatus envStatus) {
        this.fEnvironmentStatus = envStatus;
    }

    public EnvironmentStatus getEnvironmentStatus() {
        return this.fEnvironmentStatus;
    }

    /**
     * read up to numBytes bytes from input stream, and convert to string.
     */
    private static String readStream(
        InputStream inputStream,
        int numBytes
    ) {
        String text = null;
        try {
            //convert to string
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead = 0;
            int totalRead = 0;
            byte[] data = new byte[1024];
            // The read happens before the limit is checked, so once the total reaches exactly
            // numBytes one more chunk is read and dropped.
            while (
                (nRead = inputStream.read(data, 0, data.length)) != -1
                    && totalRead < numBytes) {
                totalRead += nRead;
                if (totalRead > numBytes) { // keep only the bytes up to numBytes
                    nRead -= totalRead - numBytes;
                }
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure becomes the returned text instead of an exception, so the error
            // message built in fromJSON is still produced.
            text = "Error reading stream: " + e.getMessage();
        }
        return text;
    }
}
