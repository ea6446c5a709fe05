/*
 * Run states of a plan. COMPLETE, ERROR and CANCELLED are terminal, and only those make
 * ProcessPlan.isTerminal true.
 */
package com.draritra.process_flow.engine;

public enum ProcessState {
	IN_PROGRESS,
    WAITING,
    COMPLETE,
    ERROR,
    CANCELLED,
    QUEUED,
    CONTINUE_SYNC;

    public boolean isTerminatedState() {
        return this.equals(COMPLETE) || this.equals(ERROR) || this.equals(CANCELLED);
    }
}
