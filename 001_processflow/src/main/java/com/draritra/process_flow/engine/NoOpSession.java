/*
 * Session that always reports and impersonates the fixed user "system".
 */
package com.draritra.process_flow.engine;

public class NoOpSession implements IPFSession {

    private static final String RUN_AS_SYSTEM = "system";
    
	@Override
	public String impersonate(String userID) {
		return RUN_AS_SYSTEM;
	}

	@Override
	public String getUserID() {
		return RUN_AS_SYSTEM;
	}
    
	@Override
	public void runPlanAsUserSession(String userID, RunPlanAsClonedSession work) {
		work.run();
	}
	
}
