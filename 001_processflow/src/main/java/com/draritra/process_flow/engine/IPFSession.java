/*
 * Session user operations: impersonating, running a plan under a user id, and reading the current
 * user.
 */
package com.draritra.process_flow.engine;

public interface IPFSession {
    String impersonate(String userid);
    void runPlanAsUserSession(String userid, RunPlanAsClonedSession session);
    String getUserID();
}
