/*
 * A single-method contract that is handed a ProcessPlan to save.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.ProcessPlan;

public interface ISavePlan {
	void savePlan(ProcessPlan plan);
}
