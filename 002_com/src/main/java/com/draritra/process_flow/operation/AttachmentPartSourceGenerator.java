/*
 * Creates attachment part sources by obtaining an attachment wrapper from the execution context,
 * pointing it at an attachment sys_id and wrapping it in a SysAttachmentPartSource.
 */
package com.draritra.process_flow.operation;

import com.draritra.process_flow.engine.IExecutionContext;

public class AttachmentPartSourceGenerator {
	
	private IExecutionContext executionContext;

	public AttachmentPartSourceGenerator(IExecutionContext executionContext) {
		this.executionContext = executionContext;
	}

	/**
	 * Creates a single {@code SysAttachmentPartSource} for processing an attachment
	 * 
	 * @param sysId
	 * @return SysAttachmentPartSource
	 * @throws AttachmentException
	 */
	public SysAttachmentPartSource createSysAttachmentPartSource(String sysId) throws AttachmentException {
		
		// The wrapper is requested from the context on each call instead of being held in a field.
		ISysAttachmentWrapper sysAttachmentWrapper = executionContext.getInstance(ISysAttachmentWrapper.class);

		// The id is trimmed first, so surrounding whitespace is dropped before the lookup; a null
		// sysId throws NullPointerException here.
		sysAttachmentWrapper.setAttachment(sysId.trim());
		
		return new SysAttachmentPartSource(sysAttachmentWrapper);
	}

}
