/*
 * Single query returning whether cancellation has been signalled.
 */
package com.draritra.process_flow.engine;

public interface ITransactionCancellationProvider {
    public boolean isCancelled();
}
