package com.draritra.process_flow.stream;

import com.glide.io.IDataStream;
import com.draritra.cobject.ComplexObject;
import com.draritra.process_flow.engine.logging.IPFLogger;

import java.util.Collection;
import java.util.function.Consumer;

/** 
 * <p>
 * Represents a data stream which will produce {@link ComplexObject} instances by delegating to 
 * an underlying {@link PaginatingDataStreamProxy}. 
 * </p>
 * @see PaginatingDataStreamProxy
 * @see Record
 */
public class ComplexObjectDataStream implements IDataStream<ComplexObject> {

    private final PaginatingDataStreamProxy<ComplexObject> fPaginationDSProxy;
    /**
     * Stays -1 until next() returns a record; a null record from the proxy leaves all three
     * indices at their previous values.
     */
    private int fPageIndex = -1;
    private int fRecordInPageIndex = -1;
    private int fRecordIndex = -1;
    private boolean fIsStreamClosed = false;
    private Consumer<ComplexObjectDataStream> fCloseListener;
    private String fContextId;
    private final IPFLogger fLogger;
    /**
     * Kept after the stream closes, so a caller can still see why iteration stopped.
     */
    private Exception fCaughtException;

    /**
     * @param paginationDSProxy The underlying ComplexObject data stream
     * @param contextId Id of the FlowContext
     * @param logger Errors raised while closing the stream quietly
     * will be logged here
     */
    public ComplexObjectDataStream(PaginatingDataStreamProxy<ComplexObject> paginationDSProxy
            , String contextId, IPFLogger logger) {
        fPaginationDSProxy = paginationDSProxy;
        fContextId = contextId;
        fLogger = logger;
    }

    /*
     * (non-Javadoc)
     * @see com.glide.io.IDataStream#hasNext()
     */
    @Override
    public boolean hasNext() {
        try {
            boolean hasNext = fPaginationDSProxy.hasNext();
            // Reaching the end closes the stream and notifies the close listener; repeated calls
            // at the end do not close again because close() is guarded by fIsStreamClosed.
            if (!hasNext) {
                closeQuietly();
            }
            return hasNext;
        } catch (Exception e) {
            // Recorded before closing so getCaughtException() already returns it when the close
            // listener runs; the same exception is then rethrown.
            fCaughtException = e;
            closeQuietly(); 
            throw e;
        }
    }

    /*(non-Javadoc)
     * @see com.glide.io.IDataStream#next()
     */
    @Override
    public ComplexObject next() {
        try {
            Record<ComplexObject> nextRecord = fPaginationDSProxy.next();
            if (nextRecord == null) {
                return null;
            }
            fPageIndex = nextRecord.getPageIndex();
            fRecordInPageIndex = nextRecord.getRecordInPageIndex();
            fRecordIndex = nextRecord.getRecordIndex();
            return nextRecord.getRecord();
        } catch (Exception e) {
            fCaughtException = e;
            closeQuietly(); 
            throw e;
        }
    }
    
    /**
     * Registers the supplied listener to be notified when the data stream is closed.
     * 
     * @param listener
     */
    public void onClose(Consumer<ComplexObjectDataStream> listener) {
        fCloseListener = listener;
    }
    
    /**
     * Closes the stream, logging instead of throwing an Exception in case we can't close the underlying stream.
     */
    private void closeQuietly() {
        try {
            close();
        } catch (Exception e) {
            if (fLogger != null) {
                fLogger.error("Exception closing ComplexObject stream: " + e.getMessage());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.glide.io.IDataStream#close()
     */
    @Override
    public void close() throws Exception {
        // The flag is set only after the proxy close and the listener both succeed. If either
        // throws, a later close() tries again, and closeQuietly logs the failure instead of
        // rethrowing it.
        if (!fIsStreamClosed) {
            fPaginationDSProxy.close();
            if (fCloseListener != null) {
                fCloseListener.accept(this);
            }
            fIsStreamClosed = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.glide.io.IDataStream#drainTo(java.util.Collection, int, int)
     */
    @Override
    public int drainTo(Collection<? super ComplexObject> c, int minElements, int maxElements) {
        throw new UnsupportedOperationException();
    }

    public int getPageIndex() {
        return fPageIndex;
    }
    
    public int getItemInPageIndex() {
        return fRecordInPageIndex;
    }
    
    public int getItemIndex() {
        return fRecordIndex;
    }
    
    public String getContextId() {
        return fContextId;
    }
    
    /**
     * @return The last exception thrown by {@link #hasNext()} or {@link #next()}, 
     * if any.  
     */
    public Exception getCaughtException() {
        return fCaughtException;
    }

}
