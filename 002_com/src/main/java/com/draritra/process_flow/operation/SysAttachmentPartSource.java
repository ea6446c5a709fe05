/*
 * Multipart PartSource that forwards the length, file name, content type and input stream to an
 * ISysAttachmentWrapper. The wrapper comes from the constructor or setter and must be set before
 * any of these calls. setSysID hands an attachment id to the wrapper.
 */
package com.draritra.process_flow.operation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

public class SysAttachmentPartSource  implements PartSource{

	//constructor
	public SysAttachmentPartSource () {
	}
	
	public SysAttachmentPartSource (ISysAttachmentWrapper sysAttachmentWrapper) {
		this();
		this.sysAttachmentWrapper = sysAttachmentWrapper;
	}
	
	public void setSysAttachmentWrapper(ISysAttachmentWrapper sysAttachmentWrapper) {
		this.sysAttachmentWrapper= sysAttachmentWrapper;
	}
	
	private ISysAttachmentWrapper sysAttachmentWrapper;
	
	@Override
	public long getLength() {
		return sysAttachmentWrapper.getAttachmentLength();
	}

	@Override
	public String getFileName() {
		return sysAttachmentWrapper.getAttachmentFileName();
	}

	public String getContentType() {
		return sysAttachmentWrapper.getAttachmentContentType();
	}

	@Override
	public InputStream createInputStream() throws IOException {
		return sysAttachmentWrapper.getAttachmentInputStream();
	}
	
	/**
	 * Passes the id to the wrapper's setAttachment; any exception it throws propagates unchanged.
	 */
	public void setSysID(String id) throws Exception {
		sysAttachmentWrapper.setAttachment(id);
	}


}
