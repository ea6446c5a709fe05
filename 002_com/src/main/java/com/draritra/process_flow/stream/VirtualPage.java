/*
 * Wraps one page's data stream together with the process plan that produced it, its variables and
 * its metadata. next counts the records it hands out. isContinue decides whether another page
 * should be fetched and throws if the plan ended in an error.
 */
package com.draritra.process_flow.stream;

import com.glide.io.IDataStream;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessState;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang.BooleanUtils;

public class VirtualPage<T> implements IVirtualPage<T> {

    private final ProcessPlan fProcessPlan;
    private final IDataStream<T> fDataStream;
    private final Supplier<Map<String, Object>> fVariables;
    private final Map<String, Object> fMetadata;

    private int fRecordCount;
    private Boolean fIsContinue;

    public VirtualPage(ProcessPlan processPlan, IDataStream<T> dataStream, Supplier<Map<String, Object>> variables, Map<String, Object> metadata) {
        fProcessPlan = processPlan;
        fDataStream = dataStream;
        fVariables = variables;
        fMetadata = metadata;
    }

    public T next() {

        T next = fDataStream.next();
        // Only records taken through next are counted; drainTo is unsupported, so no other path
        // takes records.
        fRecordCount++;
        return next;
    }

    public boolean hasNext() {

        return fDataStream.hasNext();
    }

    public Map<String, Object> getMetadata() {
        return fMetadata;
    }

    public Supplier<Map<String, Object>> getVariables() {
        return fVariables;
    }

    public int getRecordCount() {

        return fRecordCount;
    }

    @Override
    public int drainTo(final Collection<? super T> c, final int minElements, final int maxElements) {

        throw new UnsupportedOperationException();
    }

    @Override
    public void close() throws Exception {

        if (fDataStream != null) {
            fDataStream.close();
        }
    }

    @Override
    public boolean isContinue() {
        // The message of the first operation with an error is thrown; if no operation has one, a
        // generic message is thrown.
        if (ProcessState.ERROR.equals(fProcessPlan.state())) {
            for (OpDatum op : fProcessPlan.operations()) {
                if (op.opError() != null) {
                    throw new RuntimeException(op.opError().message());
                }
            }

            throw new RuntimeException("Unknown error executing datastream.");
        }

        if (fIsContinue == null) {
            // Null counts as true for getNextPage, so a completed plan continues unless the
            // variable is explicitly false. The result is cached, and only the error check above
            // runs again on later calls.
            fIsContinue = ProcessState.COMPLETE.equals(fProcessPlan.state()) && BooleanUtils.isNotFalse((Boolean)this.getVariables().get().get("getNextPage"));
        }

        return fIsContinue;
    }

    public ProcessPlan getProcessPlan() {
        return fProcessPlan;
    }

}
