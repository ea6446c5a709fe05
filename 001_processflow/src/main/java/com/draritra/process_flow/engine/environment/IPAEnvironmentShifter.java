/*
 * Contract for moving an input plan onto a given environment.
 */
package com.draritra.process_flow.engine.environment;

import com.draritra.process_flow.engine.ProcessPlan;

public interface IPAEnvironmentShifter {
	void shiftEnvironment(PAEnvironment opEnvironment, ProcessPlan inputPlan);
}
