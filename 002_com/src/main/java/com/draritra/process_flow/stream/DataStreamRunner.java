/*
 * Reads one record per call from a paginating ComplexObject stream, closing the stream and
 * returning null once it is exhausted.
 */
package com.draritra.process_flow.stream;

import com.draritra.cobject.ComplexObject;
import com.draritra.process_flow.engine.IExecutionContext;

/**
 * This is the implementation of {@link IDataStreamRunner} interface.
 */
public class DataStreamRunner implements IDataStreamRunner {
    /*
     * (non-Javadoc)
     * @see com.draritra.process_flow.stream.IDataStreamRunner#iterate(boolean, java.lang.Object, com.draritra.process_flow.engine.IExecutionContext)
     */
    @Override
    public Object iterate(boolean initialize, Object dataStream, IExecutionContext executionContext) throws Exception {
        PaginatingDataStreamProxy<ComplexObject> dataStreamProxy = (PaginatingDataStreamProxy<ComplexObject>) dataStream;
        try {
            // With initialize true, the proxy gets the execution context and is registered with it
            // as a closeable before any record is read.
            if (initialize) {
                dataStreamProxy.setExecutionContext(executionContext);
                executionContext.registerCloseable(dataStreamProxy);
            }
            if (dataStreamProxy.hasNext()) {
                return dataStreamProxy.next();
            } else {
                dataStreamProxy.close();
                return null;
            }
        } catch (RuntimeException e) {
            // Only RuntimeExceptions close the proxy here before being rethrown; checked
            // exceptions from the proxy propagate without this close.
            if (dataStreamProxy != null) dataStreamProxy.close();
            throw e;
        }
    }
}
