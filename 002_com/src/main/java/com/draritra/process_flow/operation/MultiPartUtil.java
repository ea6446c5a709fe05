/*
 * Builds commons-httpclient multipart parts from a list of maps, one per field. A map with is_file
 * true becomes a file part backed by an attachment source from the supplied generator. Any other
 * map becomes a string part built from its name, value and content_type. Parts keep the list's
 * order.
 */
package com.draritra.process_flow.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class MultiPartUtil {

	private final static String NAME = "name";
	private final static String SYS_ID = "sys_id";
	private final static String VALUE = "value";
	private final static String CONTENT_TYPE = "content_type";
	private final static String INDEX_BOOL_IS_FILE = "is_file";
	private final static String TRANSFER_ENCODING = "transfer_encoding";
	
	public static Part [] generateMultiPartContent(List<Map<String, String>> list, AttachmentPartSourceGenerator attachmentPartSourceGenerator) throws AttachmentException {

		List<Part> parts = new ArrayList<Part> ();
	
		for (Map<String, String> mi : list) {
			// Defaults to UTF-8 when the key is absent or null; the value is passed as the part's
			// charset argument.
			String transfer_encoding = "UTF-8";
			if (mi.containsKey(TRANSFER_ENCODING) && mi.get(TRANSFER_ENCODING) != null) {
				transfer_encoding = mi.get(TRANSFER_ENCODING);
			}
			// Boolean.parseBoolean accepts only "true", in any case, so "TRUE" makes a file part
			// while "yes" or a missing key makes a string part.
			if (Boolean.parseBoolean(mi.get(INDEX_BOOL_IS_FILE)) ) {
				// The sys_id picks the attachment, and the file part's content type comes from the
				// attachment, not from the map's content_type.
				SysAttachmentPartSource sysAttachmentPartSource = attachmentPartSourceGenerator.createSysAttachmentPartSource(mi.get(SYS_ID));
				parts.add(new FilePart(mi.get(NAME), sysAttachmentPartSource, sysAttachmentPartSource.getContentType(), transfer_encoding));

			} else {
				StringPart sp = new StringPart(mi.get(NAME), mi.get(VALUE), transfer_encoding);
				sp.setContentType(mi.get(CONTENT_TYPE));
				parts.add(sp);
			}
		}
		
		Part [] allParts = new Part [parts.size()];
		allParts = parts.toArray(allParts);
		return allParts;
	}
}
