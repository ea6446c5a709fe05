/*
 * Unchecked error for plan recursion. Its message gains detail from the values passed to
 * setDetails after construction.
 */
package com.draritra.process_flow.exception;

public class PlanRecursionException extends ProcessAutomationException {

	private static final long serialVersionUID = 1L;
	private static final String MSG_MAIN = "Plan recursion has been encountered";
	private static final String MSG_DETAIL = " in the %s: %s";
	private static final String MSG_SCOPE = " in application scope: %s";
	
	private String fScope;
	private String fName;
	private String fType;

	public PlanRecursionException() {
		super(MSG_MAIN);
	}

	public void setDetails(String type, String scope, String name) {
		fType = type;
		fScope = scope;
		fName = name;
	}

	@Override
	public String getMessage() {
		String msg = MSG_MAIN;
		if (fName != null && fType != null)
			msg += String.format(MSG_DETAIL, fType, fName);
		if (fScope != null)
			msg += String.format(MSG_SCOPE, fScope);
		return msg;
	}
}
