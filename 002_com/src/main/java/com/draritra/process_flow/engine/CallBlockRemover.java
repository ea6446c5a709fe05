package com.draritra.process_flow.engine;

import com.glide.util.GlideProperty;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Removes completed operations that are CallBlocks, so they don't consume Loadable memory. These
 * operations can contain large amounts of data.
 */
public class CallBlockRemover implements ICallBlockRemover {

    public static final String PROCESS_FLOW_REPORTING_DATASTREAM_ITEM_LAST_N_PROPERTY =
        "com.draritra.process_flow.reporting.datastream.item.lastn";

    /**
     * Keeps the latest 1000 completed datastream call blocks per datastream when the property is
     * unset.
     */
    private static final Integer DEFAULT_PROCESS_FLOW_REPORTING_DATASTREAM_ITEM_LAST_N = 1000;

    private static final GlideProperty
        REPORTING_DATASTREAM_ITEM_LAST_N_GLIDE_PROPERTY =
        new GlideProperty(PROCESS_FLOW_REPORTING_DATASTREAM_ITEM_LAST_N_PROPERTY,
            Integer.toString(DEFAULT_PROCESS_FLOW_REPORTING_DATASTREAM_ITEM_LAST_N));

    // if the property is non-numeric, Java will throw an exception
    private final int fReportingDatastreamItemLastN =
        Integer.parseInt(REPORTING_DATASTREAM_ITEM_LAST_N_GLIDE_PROPERTY.getValue());

    // Maps the datastream block's id token to the queue of its completed operations
    // (those operations for which removeCallBlock is called). The maximum
    // size of the queue is `fReportingDatastreamItemLastN` operations.
    // The map is only used if a datastream block is involved.
    private final Map<String, Queue<OpDatum>> fKeepLastNDatastreamOps = new HashMap<String, Queue<OpDatum>>();

    /**
     * Only call-block operations are tracked; all other operations pass through untouched.
     */
    @Override
    public void removeCallBlock(OpDatum opDatum, ProcessPlan processPlan) {
        if (opDatum.isCallBlock()) {
            keepLastNDatastreamOps(opDatum, processPlan);
        }
    }

    private void keepLastNDatastreamOps(OpDatum opDatum, ProcessPlan processPlan) {
        // A negative limit turns trimming off. Zero removes each op as soon as it is added,
        // because a size of 1 already exceeds it.
        if (fReportingDatastreamItemLastN < 0) {
            return;
        }

        // Only ids with at least three dot-separated parts whose second-to-last part starts with
        // "Datastream$" count. For "plan.abc.Datastream$1.item" the key is "abc".
        String[] tokens = opDatum.id().split("\\.");
        if (tokens.length < 3 || !tokens[tokens.length - 2].startsWith("Datastream$")) {
            return;
        }

        String key = tokens[tokens.length - 3];
        Queue<OpDatum> queue = fKeepLastNDatastreamOps.get(key);
        // Queues are created on first use per key and are kept for the life of this remover.
        if (queue == null) {
            queue = new LinkedList<>();
            fKeepLastNDatastreamOps.put(key, queue);
        }

        queue.add(opDatum);
        // At most one op is evicted per call, the oldest first; with a limit of 1000 the 1001st op
        // evicts the first.
        if (queue.size() > fReportingDatastreamItemLastN) {
            OpDatum op = queue.remove();
            processPlan.removeOp(op);
        }
    }
}
