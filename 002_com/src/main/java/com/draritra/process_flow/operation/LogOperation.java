/*
 * Writes the display value of the message input to the operation logger at the level named by the
 * level input, falling back to info.
 */
package com.draritra.process_flow.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.signature.ILogOperationSignature;

public class LogOperation extends Operation implements ILogOperationSignature {

	public static final String LOG_INFO_LEVEL = "info";
	public static final String LOG_ERROR_LEVEL = "error";
	public static final String LOG_WARNING_LEVEL = "warn";
	public static final String LOG_DEBUG_LEVEL = "debug";

	
	@JsonCreator
	public LogOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}
	
	@Override
	public void run() throws OpException {
		
		// Info is used when the level value is null or empty.
		String logLevel = LOG_INFO_LEVEL;	
		
		if (level().value() != null && !level().value().toString().isEmpty() ) {
			logLevel = level().value().toString();
		}
		// Matching is exact and case-sensitive, so "ERROR" or "warning" fall to the default and
		// log at info.
		switch (logLevel) {
	    case LOG_ERROR_LEVEL:
	    	logger().error(generateMessage());
			break;
		case LOG_WARNING_LEVEL:
			logger().warn(generateMessage());
			break;
		case LOG_INFO_LEVEL:
			logger().info(generateMessage());
			break;
		case LOG_DEBUG_LEVEL:
			logger().debug(generateMessage());
			break;
		default:
			logger().info(generateMessage());
			break;
		}
	}

	/**
	 * No message input gives an empty string; a null display value is formatted as "null" by %s.
	 */
	private String generateMessage() {
		if(message()==null)
			return "";
		
		return String.format("%s", message().displayValue());
	}
	

}
