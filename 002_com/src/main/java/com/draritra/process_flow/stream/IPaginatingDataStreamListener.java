package com.draritra.process_flow.stream;

// T represents the individual record type within a virtual page
public interface IPaginatingDataStreamListener<T> {
    /**
     * When a page has been consumed completely, this routine will be called.
     * @param page The page just completed.
     */
    public void pageEnd(IVirtualPage<T> page);
    /**
     * A final close() of data stream always. Unless there is no more
     * data to be returned, a final page will be available to be closed 
     * (minimally to capture any operation and connection related information).
     * <p>
     * This method will get called before VirtualPage's close()
     * @param virtualPage The last provided virtual page, if any.
     */
    public void close(IVirtualPage<T> virtualPage);
    /**
     * Called once for each record handed out by next(), with the unwrapped value, after the record
     * counters have advanced.
     */
    public void recordReturned( T record);
}
