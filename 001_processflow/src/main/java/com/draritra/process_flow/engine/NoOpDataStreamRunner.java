/*
 * Data-stream runner that ignores the initialize flag, container and context, and returns null on
 * every call.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.stream.IDataStreamRunner;

public class NoOpDataStreamRunner implements IDataStreamRunner {
    @Override
    public Object iterate(boolean initialize, Object dataStreamContainer, IExecutionContext executionContext) throws Exception {
        return null;
    }

}
