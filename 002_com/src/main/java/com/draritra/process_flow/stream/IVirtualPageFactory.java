package com.draritra.process_flow.stream;

/**
 * Returning null ends the stream. pageIndex counts only pages actually returned so far, so the
 * first call gets 0.
 */
public interface IVirtualPageFactory<T> {
    /**
     * This is the Factory method used to fetch up the next page
     * of the paginated data stream.
     * 
     * @param priorPage The previous page provided by this method. 
     * This is <code>null</code> for the first call to this method.
     * @param pageIndex A 0-based index for pages.
     * @return The next page or <code>null</code> if we've come to
     * the end of the pagination.
     */
    public IVirtualPage<T> getPage(IVirtualPage<T> priorPage, int pageIndex);
}
