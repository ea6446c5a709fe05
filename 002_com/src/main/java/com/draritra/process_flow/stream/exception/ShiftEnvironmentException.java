/*
 * Unchecked exception that carries a PAEnvironment beside its message and optional cause; the
 * constructor stores the environment and getNewEnv returns it to whoever catches the exception.
 */
package com.draritra.process_flow.stream.exception;

import com.draritra.process_flow.engine.environment.PAEnvironment;

public class ShiftEnvironmentException extends RuntimeException {

    private final PAEnvironment fNewEnv;

    public ShiftEnvironmentException(String message, Throwable cause, PAEnvironment newEnv) {
        super(message, cause);
        fNewEnv = newEnv;
    }

    public ShiftEnvironmentException(String message, PAEnvironment newEnv) {
        super(message);
        fNewEnv = newEnv;
    }

    public PAEnvironment getNewEnv() {
        return fNewEnv;
    }

}
