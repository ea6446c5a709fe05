/*
 * Reads a stored attachment's stream, name, length and content type, and selects an attachment by
 * id. It also saves a response stream as a new attachment, returning the new id, and deletes an
 * attachment by id.
 */
package com.draritra.process_flow.operation;

import com.draritra.process_flow.val.InVal;

import java.io.IOException;
import java.io.InputStream;

public interface ISysAttachmentWrapper {

	InputStream getAttachmentInputStream() throws IOException;
	
	String getAttachmentFileName();
	
	long getAttachmentLength();
	
	String getAttachmentContentType();
	
	void setAttachment(String id) throws AttachmentException;
	
	/**
	 * HttpOperation passes the response stream, the file name, the target record input and the
	 * Content-Type header, then uses the returned id as the response body.
	 */
	String saveResponseAsAttachement(InputStream responseBodyInputStream, String fileName, InVal targetRecord, String contentType)
            throws AttachmentException, IOException;

	/**
	 * Stores the stream as a new attachment described by the metadata and returns its id.
	 */
	String saveResponseAsAttachment(InputStream responseBodyInputStream, SysAttachmentMetadata sysAttachmentMetadata)
            throws AttachmentException;

	void deleteAttachment(String id);
}
