package com.draritra.process_flow.engine.logging;

public interface IPFLogger {

	/**
	 * Only these four must be implemented; the context methods below default to no-ops.
	 */
	public void debug(String message);
	public void info(String message);
	public void warn(String message);
	public void error(String message);
	/**
	 * Set the listener passed in to be related to all generated logs for downstream listeners to reference.
	 */
	public default void setListenerRef(Object listenerRef) {}
	/**
	 * Undo any previous call description to setListenerRef()
	 */
	public default void clearListenerRef() {}
	/**
	 * Set the action being taken in the current logging scope to allow for more contextual logging.
	 */
	default void setAction(String id) {}
	/**
	 * Get the action being taking in the current logging scope.
	 */
	default String getAction() {return null;}
	/**
	 * Undo any previous call description to setAction()
	 */
	default void clearAction() {}
	/**
	 * Sets the Operation being taken in the current logging scope.
	 */
	default void setOperation(String id) {}
	/**
	 * Undo any previous call description to setOperation().
	 */
	default void clearOperation() {}
}
