package com.draritra.process_flow.stream;

import com.glide.io.IDataStream;

import java.util.Map;
import java.util.function.Supplier;

/**
 * One page of a paginated stream. Page closing goes through IDataStream: PaginatingDataStream
 * closes the page when it ends. If isContinue() is false, iteration stops without reading this
 * page's records.
 */
public interface IVirtualPage<T> extends IDataStream<T> {
    /**
     * Returns the next record of the page.
     * @return If there is no record then this will be a <code>null</code>
     */
    public T next();
    /**
     * Identifies if there is a record which is available to be returned.
     * @return true if a NEXT record is available
     */
    public boolean hasNext();
    /**
     * Provides metadata which will be pushed as a variable
     * for optimistic locking rules.
     * @return This value could be <code>null</code> if there is no metadata.
     */
    public Map<String,Object> getMetadata();
    /**
     * Provides variables for the context to check whether
     * we can continue (or not).
     * @return This should provide default for any missing values
     * to support downstream rules.
     */
    public Supplier<Map<String,Object>> getVariables();
    /**
     * @return number of returned records, which don't mean the number of
     *         all records matching the query in the end.
     */
    public int getRecordCount();
    /**
     * A quick check that there is more pages.
     * @return The result of the last page request
     */
    public boolean isContinue();
}
