// Stand-in for the host's attachment records: attachments kept in memory for this process; each
// wrapper instance reads the attachment last selected on it.
package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.serialization.IGRProxy;
import com.draritra.process_flow.operation.AttachmentException;
import com.draritra.process_flow.operation.ISysAttachmentWrapper;
import com.draritra.process_flow.operation.SysAttachmentMetadata;
import com.draritra.process_flow.val.InVal;
import com.glide.util.IGlideRecord;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attachments live in one static map that every instance shares for the life of the process, keyed
 * by whatever id put is given or, when saved through either save method, by a random UUID with its
 * dashes removed. setAttachment must come before any getter, since the getters read fSelected,
 * which is null until then. A later delete leaves an already selected attachment readable. A text
 * target record splits at its first colon only, so "incident:abc:1" gives table "incident" and row
 * "abc:1".
 */
public class HostAttachments implements ISysAttachmentWrapper {

    /**
     * One stored attachment: its file, content and the record it belongs to.
     */
    public static class Attachment {
        public final String fileName;
        public final String contentType;
        public final byte[] content;
        public final String tableName;
        public final String rowSysId;
        public final boolean temporary;

        public Attachment(String fileName, String contentType, byte[] content, String tableName, String rowSysId, boolean temporary) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
            this.tableName = tableName;
            this.rowSysId = rowSysId;
            this.temporary = temporary;
        }
    }

    private static final Map<String, Attachment> STORE = new ConcurrentHashMap<>();

    private Attachment fSelected;

    /**
     * Stores an attachment under an id of the caller's choosing.
     */
    public static void put(String id, Attachment attachment) {
        STORE.put(id, attachment);
    }

    /**
     * @return the attachment of that id, or null
     */
    public static Attachment get(String id) {
        return STORE.get(id);
    }

    @Override
    public void setAttachment(String id) throws AttachmentException {
        Attachment attachment = id == null ? null : STORE.get(id);
        if (attachment == null) {
            throw new AttachmentException("No attachment with id " + id);
        }
        fSelected = attachment;
    }

    @Override
    public InputStream getAttachmentInputStream() throws IOException {
        return new ByteArrayInputStream(fSelected.content);
    }

    @Override
    public String getAttachmentFileName() {
        return fSelected.fileName;
    }

    @Override
    public long getAttachmentLength() {
        return fSelected.content.length;
    }

    @Override
    public String getAttachmentContentType() {
        return fSelected.contentType;
    }

    /**
     * The target record is a "table:sys_id" text, a record or a record proxy.
     */
    @Override
    public String saveResponseAsAttachement(InputStream responseBodyInputStream, String fileName, InVal targetRecord,
            String contentType) throws AttachmentException, IOException {
        Object record = targetRecord.value();
        String table;
        String row;
        if (record instanceof IGlideRecord) {
            table = ((IGlideRecord) record).getTableName();
            row = ((IGlideRecord) record).getValue("sys_id");
        } else if (record instanceof IGRProxy) {
            table = ((IGRProxy) record).getTable();
            row = ((IGRProxy) record).ids().get(0);
        } else {
            String[] parts = String.valueOf(record).split(":", 2);
            if (parts.length < 2) {
                throw new AttachmentException("Not a table:sys_id record: " + record);
            }
            table = parts[0];
            row = parts[1];
        }
        return store(new Attachment(fileName, contentType, responseBodyInputStream.readAllBytes(), table, row, false));
    }

    @Override
    public String saveResponseAsAttachment(InputStream responseBodyInputStream, SysAttachmentMetadata metadata)
            throws AttachmentException {
        try {
            return store(new Attachment(metadata.getFileName(), metadata.getContentType(), responseBodyInputStream.readAllBytes(),
                metadata.getTableName(), metadata.getSysId(), metadata.isTemporary()));
        } catch (IOException e) {
            throw new AttachmentException(e.getMessage());
        }
    }

    @Override
    public void deleteAttachment(String id) {
        STORE.remove(id);
    }

    private static String store(Attachment attachment) {
        String id = UUID.randomUUID().toString().replace("-", "");
        STORE.put(id, attachment);
        return id;
    }
}
