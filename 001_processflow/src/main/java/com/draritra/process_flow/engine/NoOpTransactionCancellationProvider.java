package com.draritra.process_flow.engine;

/**
 * Simple transaction cancellation provider that never indicates cancellation.
 */
public class NoOpTransactionCancellationProvider implements ITransactionCancellationProvider {

    @Override
    public boolean isCancelled() {
        return false;
    }
    
}
