/*
 * Scope provider that ignores entering and leaving scopes, so the local scope is always "global".
 */
package com.draritra.process_flow.engine;

public class NoOpPFScoper implements IPFScopeProvider {
    @Override
    public void enterScope(String scope) {}

    @Override
    public void leaveScope() {}

    @Override
    public String localScope() {
        return "global";
    }
	
}
