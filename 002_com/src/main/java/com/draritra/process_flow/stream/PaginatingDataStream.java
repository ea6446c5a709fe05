package com.draritra.process_flow.stream;

import com.glide.io.IDataStream;
import com.draritra.process_flow.engine.IQuiesceAware;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.stream.exception.ShiftEnvironmentException;

import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * <p>
 * Provides a stream of records read from a series of pages, while also providing callbacks informational events.
 * <p>
 * If a page allows to continue (isContinue returns true) and has records, the records will be iterated over. If not, 
 * the paginated data stream is finished.
 * <pre>
 * State control flow:
 * ===================
 * 
 * READY > IN_PROGRESS > hasNext()->isContinue()?>|
 *                ^             |                  |(F)
 *                |<------------+<-----------------+
 *                |             |(T)               |(T)
 *                |             +----------------->+
 *                |                                |
 *                +<-------towards a next page <---+
 *                
 * </pre>
 * <b>Behaviors</b>
 * <p>
 * <ul>
 * <li>prior page will be closed before requesting a new page (and at end iteration)
 * <li>each page's records are iterated over when present
 * <li>{@link #get()} will request the next virtual page ONLY when the prior page's records 
 * are exhausted (unless it's the first page.)
 * <li>An incoming virtual page without records ends the iteration
 * </ul>
 * <p>
 *
 * @param <T> The record type which is produced from the consumption of the paginated data stream.
 * @see Record
 * @see IVirtualPageFactory
 * @see IVirtualPage
 * @see IPaginatingDataStreamListener
 */
public class PaginatingDataStream<T> implements IDataStream<Record<T>>, IQuiesceAware {
    /**
     * Internal states. 
     */
    enum State {
        /**
         * READY: nothing read yet. IN_PROGRESS: pages being read. CLOSED: close() was called
         * mid-iteration. FINISHED: pages exhausted, or closed before the first read. CLOSED and
         * FINISHED are terminal: hasNext() is false and next() throws.
         */
        READY, IN_PROGRESS, CLOSED, FINISHED
    }

    private final IVirtualPageFactory<T> fVirtualPageFactory;
    private final IPaginatingDataStreamListener<T> fEventListener;
    private final IPFLogger fLogger;

    private State fState;
    private IVirtualPage<T> fCurrentPage;
    private IVirtualPage<T> fPriorPage;
    /**
     * Pages obtained so far, which is also the index passed to the factory for the next page.
     * Records therefore carry a 1-based page index, while the record indices are 0-based. Example:
     * with 5 records on page one, the third record of page two has page 2, in-page 2 and overall
     * 7.
     */
    private int fPageIndex;
    private int fRecordInPageIndex;
    private int fRecordIndex;

    /**
     * One-record lookahead filled by hasNext(), so checking for more does not lose a record.
     * next() consumes it.
     */
    private Record<T> fBufferedRecord;

    /*
     * Listener used when no event listener is supplied.
     */
    private static class NoOpPaginatingDataStreamListener<T> implements IPaginatingDataStreamListener<T> {
        public void pageEnd(IVirtualPage<T> page) {
        }

        public void close(IVirtualPage<T> lastPage) {
        }

        public void recordReturned(T record) {
        }
    }

    /**
     * Constructor.
     * <p>
     * NOTE: Only the factory is mandatory. If no event listener is provided, it will default to a 
     * no-op event listener that does nothing.
     * </p>
     *
     * @param factory - The mandatory factory method that provides access to the virtual pages containing the data.
     * @param eventListener - An optional implementation of the event listener
     * @param logger - The logger to use
     */
    public PaginatingDataStream(IVirtualPageFactory<T> factory, IPaginatingDataStreamListener<T> eventListener, IPFLogger logger) {
        fVirtualPageFactory = factory;
        // A null listener is replaced so callbacks never need null checks.
        fEventListener = eventListener == null ? new NoOpPaginatingDataStreamListener<>() : eventListener;
        fLogger = logger;

        fState = State.READY;
        fCurrentPage = null;
        fPriorPage = null;
        fPageIndex = 0;
        fRecordInPageIndex = 0;
        fRecordIndex = 0;

        fBufferedRecord = null;
    }

    /*
     * (non-Javadoc)
     * @see com.glide.io.IDataStream#hasNext()
     */
    @Override
    public boolean hasNext() throws ShiftEnvironmentException {
        switch (fState) {
            case READY:
            case IN_PROGRESS:
                // Repeated hasNext() calls do not advance past the buffered record.
                if (fBufferedRecord == null) {
                    fBufferedRecord = get();
                }
                return (fBufferedRecord != null);

            case CLOSED:
            case FINISHED:
            default:
                return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.glide.io.IDataStream#next()
     */
    @Override
    public Record<T> next() throws ShiftEnvironmentException {
        switch (fState) {
            case READY:
            case IN_PROGRESS:
                if (fBufferedRecord == null) {
                    fBufferedRecord = get();
                }
                if (fBufferedRecord == null) {
                    // Reaching here means get() found no more records and has already set
                    // FINISHED.
                    throw new NoSuchElementException();
                }

                Record<T> tempRecord = fBufferedRecord;
                fBufferedRecord = null;
                // Counters advance only when a record is handed out, not when it is buffered.
                // fRecordInPageIndex therefore counts returned records of the current page.
                incRecordCount();
                fEventListener.recordReturned(tempRecord == null ? null : tempRecord.getRecord());

                return tempRecord;

            case CLOSED:
            case FINISHED:
            default:
                throw new NoSuchElementException();
        }
    }

    /**
     * Continues walking a page's records and (if available on 
     * the stream) across virtual pages to find a record which can be returned.
     * <p>
     * When there are no more records then termination conditions are
     * verified and possibly set as the stream's state.
     * </p>
     * @return The record to return from {@link IDataStream#hasNext()}
     * or {@link IDataStream#next()} or <code>null</code> if all of
     * the records from all virtual pages have been returned.
     * @throws ShiftEnvironmentException if VirtualPage throws this exception.
     */
    private Record<T> get() throws ShiftEnvironmentException {
        switch (fState) {
            case READY:
                // From here on canQuiesce() reports false until the stream finishes.
                fState = State.IN_PROGRESS;
                break;

            case IN_PROGRESS:
                /* Expected state. Nothing to do. */
                break;

            case CLOSED:
            case FINISHED:
            default:
                return null;
        }

        // Request next paginated page if we don't have one or if last one was finished.
        if (fCurrentPage == null) {
            // The prior page is passed so the factory can continue from it. It is null on the
            // first request.
            fCurrentPage = fVirtualPageFactory.getPage(fPriorPage, fPageIndex);
            if (fCurrentPage == null) {
                fState = State.FINISHED;
                return null;
            }

            // Counted only for pages actually returned.
            fPageIndex++;
            fRecordInPageIndex = 0;
        }
        
        // A page that disallows continuing ends iteration even if it holds records. It is closed
        // and reported before finishing.
        if (!fCurrentPage.isContinue()) {
        	notifyEndOfPageEvent(fCurrentPage);
        	fState = State.FINISHED;
        	return null;
        }

        // Check page if it has the next record
        T record = fCurrentPage.hasNext() ? fCurrentPage.next() : null;

        // A null record is treated as the end of the page, so pages cannot deliver null records.
        if (record != null) {
            return createRecord(record);
        } else {
            // End of page(current page) boundary event
            notifyEndOfPageEvent(fCurrentPage);

            // If the current page returned no records at all, iteration ends here.
            if (fRecordInPageIndex == 0) {
                // Every earlier record of this page has been returned, because get() runs only
                // with an empty buffer. So 0 means the page was empty, and no further page is
                // requested.
                fState = State.FINISHED;
                return null;
            }

            // record pointer exhausted, request next page.
            fPriorPage = fCurrentPage;
            // Becomes priorPage for the next factory call.
            fCurrentPage = null;

            // At most one level deep: the fresh page yields a record, finishes the stream, or is
            // empty and finishes.
            return get();
        }
    }

    /**
     * Calls the end of the page listener method and handles any errors.
     * @param currentPage current paginated data page to be passed to the listener
     */
    private void notifyEndOfPageEvent(IVirtualPage<T> currentPage) {
        // A close failure is only logged, so the listener still receives pageEnd, with an already
        // closed page.
        try {
            // Close current active page IDS before trigger pageEnd event
        	currentPage.close();
        } catch (Exception e) {
            fLogger.error("Exception closing VirtualPage stream: " + e.getMessage());
        }
        
        // Notify the listener that the page has ended
        fEventListener.pageEnd(currentPage);
    }

    /**
     * @throws UnsupportedOperationException This method is not supported.
     */
    @Override
    public int drainTo(Collection<? super Record<T>> c, int minElements, int maxElements) {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see com.glide.io.IDataStream#close()
     */
    @Override
    public void close() throws Exception {
        // Closing before any read counts as FINISHED, so the flow can still quiesce. A FINISHED
        // stream stays FINISHED.
        if (fState == State.READY) {
            fState = State.FINISHED;
        } else if (fState != State.FINISHED) {
            fState = State.CLOSED;
        }

        // close() get called before underlying VirtualPage stream are closed
        fEventListener.close(fCurrentPage);

        // If iteration ended at a page boundary, this page was already closed by
        // notifyEndOfPageEvent and is closed again here. Repeated close() calls also repeat the
        // listener call and the page close.
        if (fCurrentPage != null) {
        	fCurrentPage.close();
        }
    }

    private void incRecordCount() {
        fRecordInPageIndex++;
        fRecordIndex++;
    }

    private Record<T> createRecord(T record) {
        return Record.create(record, fPageIndex, fRecordInPageIndex, fRecordIndex);
    }

    /**
     * Pages fetched so far, which equals the index the next page would get.
     */
    int getPageCount() {
        return this.fPageIndex;
    }

    int getRecordCount() {
        return this.fRecordIndex;
    }

	@Override
	public Status canQuiesce() {
		// Pausing is allowed only before reading starts or after it ends. A CLOSED stream reports
		// that it cannot quiesce.
		return (fState == State.READY || fState == State.FINISHED)? new Status(true) : new Status(false, "Cannot pause the flow while processing Data Stream action.");
	}
}
