/*
 * Iterates over an input within an execution context, with a flag selecting multithreaded
 * execution.
 */
package com.draritra.process_flow.stream;

import com.draritra.process_flow.engine.IExecutionContext;

public interface IDataStreamRunner {

  Object iterate(boolean multiThread, Object input, IExecutionContext context) throws Exception;
}
