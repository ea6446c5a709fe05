/*
 * Enters and leaves local scopes and reports the current local scope.
 */
package com.draritra.process_flow.engine;

public interface IPFScopeProvider {

    String GLOBAL = "global";

    void enterScope(String localScopeId);

    void leaveScope();

    String localScope();
}
