/*
 * Jackson-mapped log entry holding a level, text, creation time and the action and operation that
 * were in scope when it was logged.
 */
package com.draritra.process_flow.engine.logging;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LogMessage {
	@JsonProperty("level")
	LogLevel level;
	
	@JsonProperty("message")
	String message;
	
	@JsonProperty("timestamp")
	long timestamp;
	
	public enum LogLevel {
		ERROR, WARN, INFO, DEBUG
	}
	
	/**
	 * Stays "" when the two-argument constructor is used; the four-argument one stores whatever it
	 * is given, null included.
	 */
	@JsonProperty("action")
	String action = "";
	
	@JsonProperty("operation")
	String operation = "";
	
	public LogMessage() {
		// needed for Jackson
	}
	
	public LogMessage(LogLevel level, String message) {
		this.level = level;
		this.message = message;
		// Milliseconds since the epoch, taken at construction; the no-arg Jackson constructor
		// leaves it at 0 until the field is read in.
		this.timestamp = System.currentTimeMillis();
	}
	
	public LogMessage(LogLevel level, String message, String action, String operation) {
		this(level,message);
		this.action = action;
		this.operation = operation;
	}
	
	public String getMessage() {
		return message;
	}

	public LogLevel getLevel() {
		return level;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getAction() {
		return action;
	}
	
	public String getOperation() {
		return operation;
	}
}
