/*
 * Holds immutable metadata for an attachment (file name, table, row sys id, content type, length
 * and temporary flag), created only through the nested Builder. Builder setters each return the
 * builder for chaining, and build copies its current fields into a new instance.
 */
package com.draritra.process_flow.operation;

public class SysAttachmentMetadata {
    private final String fFileName;
    private final String fTableName;
    private final String fRowSysId;
    private final String fContentType;
    private final long fContentLength;
    private final boolean fTemporary;

    /**
     * Copies the builder's fields, so changing the builder after build does not change this
     * instance, and one builder can produce several instances.
     */
    private SysAttachmentMetadata(Builder builder) {
        fFileName = builder.fFileName;
        fTableName = builder.fTableName;
        fRowSysId = builder.fRowSysId;
        fContentLength = builder.fContentLength;
        fContentType = builder.fContentType;
        fTemporary = builder.fTemporary;
    }

    public String getTableName() {
        return fTableName;
    }

    public String getSysId() {
        return fRowSysId;
    }

    public String getFileName() {
        return fFileName;
    }

    public String getContentType() {
        return fContentType;
    }

    public long getContentLength() {
        return fContentLength;
    }

    public boolean isTemporary() {
        return fTemporary;
    }

    static public class Builder {
        private String fFileName;
        private String fTableName;
        private String fRowSysId;
        private String fContentType;
        /**
         * Stays -2 unless withContentLength is called; the strings default to null and the
         * temporary flag to false.
         */
        private long fContentLength = -2L;
        private boolean fTemporary;

        public Builder() {
        }

        public Builder withFileName(String fileName) {
            fFileName = fileName;
            return this;
        }

        public Builder withTableName(String tableName) {
            fTableName = tableName;
            return this;
        }

        public Builder withRowSysId(String rowSysId) {
            fRowSysId = rowSysId;
            return this;
        }

        public Builder withContentType(String contentType) {
            fContentType = contentType;
            return this;
        }

        public Builder withContentLength(long contentLength) {
            fContentLength = contentLength;
            return this;
        }

        public Builder withTemporary(boolean temporary) {
            fTemporary = temporary;
            return this;
        }

        public SysAttachmentMetadata build() {
            return new SysAttachmentMetadata(this);
        }
    }
}
