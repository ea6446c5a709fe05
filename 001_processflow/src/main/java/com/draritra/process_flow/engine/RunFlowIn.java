/*
 * Where a flow runs. from maps null, or any text that is not an exact constant name, to
 * background.
 */
package com.draritra.process_flow.engine;

import com.google.common.base.Enums;

public enum RunFlowIn {
    background,
    foreground;

    public static RunFlowIn from(String runFlowIn) {
        if (runFlowIn == null) {
            return background;
        }

        return Enums.getIfPresent(RunFlowIn.class, runFlowIn).or(background);
    }
}
