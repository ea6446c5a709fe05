package com.draritra.process_flow.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * A request body read from an attachment. Each write opens the attachment again, so the entity
 * can be sent more than once.
 */
public class AttachmentRequestEntity implements RequestEntity {

	private final SysAttachmentPartSource fSource;

	public AttachmentRequestEntity(SysAttachmentPartSource source) {
		fSource = source;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public void writeRequest(OutputStream out) throws IOException {
		try (InputStream in = fSource.createInputStream()) {
			in.transferTo(out);
		}
	}

	@Override
	public long getContentLength() {
		return fSource.getLength();
	}

	@Override
	public String getContentType() {
		return fSource.getContentType();
	}
}
