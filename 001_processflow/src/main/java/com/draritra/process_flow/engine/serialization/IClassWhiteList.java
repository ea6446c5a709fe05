package com.draritra.process_flow.engine.serialization;

public interface IClassWhiteList {
    /**
     * The %s receives the rejected class name.
     */
    String MSG_ILLEGAL_CLASS = "Illegal class found in JSON = %s";

    /**
     * Checks if clazz is allowed to be instantiated
     * @param className name of class to be instantiated
     * @return true if allowed
     */
    boolean isAllowed(String className);
}
