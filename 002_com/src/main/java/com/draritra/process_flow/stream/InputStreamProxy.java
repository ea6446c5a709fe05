package com.draritra.process_flow.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.operation.AttachmentException;
import com.draritra.process_flow.operation.ISysAttachmentWrapper;
import com.draritra.process_flow.operation.SysAttachmentMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.NullInputStream;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Simple wrapper to decorate an InputStream for {@link com.draritra.process_flow.operation.GlideShiftOperation}
 * <p>
 * The wrapper introduces {@link InputStreamProxy#fStreamMetadata} to store metadata of input stream
 * as the input stream does not have any metadata.
 * </p>
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class InputStreamProxy extends InputStream implements IContextAwareDataStream {
    /**
     * An attachment id with this prefix records a failed save. Reviving such a proxy throws with
     * the text after the prefix.
     */
    private static final String ERROR_PREFIX = "ERROR_";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    /**
     * File name of the temporary attachment created when the stream is serialized.
     */
    public static final String PAGE_ATTACHMENT_NAME = "raw_page_stream";
    
    /**
     * Input stream to be wrapped
     */
    @JsonIgnore
    private InputStream fInputStream;

    /**
     * Metadata of Input stream.
     */
    @JsonProperty("streamMetadata")
    private final Map<String, String> fStreamMetadata;

    /**
     * SysId of saved Input Stream attachment
     */
    @JsonIgnore
    private String fAttachmentId;
    /**
     * Not serialized. A deserialized proxy gets a context only through applyContext.
     */
    @JsonIgnore
    private IExecutionContext fExecutionContext;

    /**
     * @param inputStream Input stream to be wrapped
     * @param streamMetadata Metadata of the input stream, a defensive copy of the metadata is taken
     * @param attachmentId SysId of the saved input stream attachment, if any
     * @param currentExecContext The current execution context
     */
    public InputStreamProxy(InputStream inputStream, Map<String, String> streamMetadata, String attachmentId, IExecutionContext currentExecContext) {
        // A null stream becomes an empty NullInputStream, so the read methods work and
        // isNullStream() reports true.
        fInputStream = (inputStream != null) ? inputStream : new NullInputStream(0);
        // The caller's map is copied, so later changes to it are not seen. A null map becomes
        // empty. Guava's copyOf rejects null keys and values.
        fStreamMetadata = (streamMetadata != null) ? ImmutableMap.copyOf(streamMetadata) : ImmutableMap.of();
        fAttachmentId = attachmentId;
        fExecutionContext = currentExecContext;
    }

    @JsonCreator
    public InputStreamProxy(//
            @JsonProperty("streamMetadata") Map<String, String> streamMetadata,
            @JsonProperty("attachmentId") String attachmentId) {
        // Deserialization path. There is no stream and no context until applyContext revives the
        // content from the attachment.
        this(null, streamMetadata, attachmentId, null);
    }

    /**
     * Metadata of the Input Stream
     * @return the stream metadata
     */
    @JsonIgnore
    public Map<String, String> getStreamMetadata() {
        return fStreamMetadata;
    }


    @JsonIgnore
    public String getAttachmentId() {
        return fAttachmentId;
    }

    /**
     * Jackson calls this when serializing to fill "attachmentId". The content is saved only once;
     * later serializations reuse the stored id. Nothing is saved without a context or for an empty
     * stream.
     */
    @JsonProperty("attachmentId")
    private String createAttachmentFromInputStreamUponSerialization() {
        if (fAttachmentId == null
                && fExecutionContext != null
                && !isNullStream()) {
            try {
                ISysAttachmentWrapper sysAttachmentWrapper = fExecutionContext
                        .getInstance(ISysAttachmentWrapper.class);
                long startTime = System.currentTimeMillis();

                // -2 when the Content-Length entry is missing or not a number.
                long contentLength = NumberUtils.toLong(
                        getStreamMetadata().get("Content-Length"), -2L);

                // Temporary attachment whose row is the root context id.
                SysAttachmentMetadata sysAttachmentMetadata = new SysAttachmentMetadata.Builder()
                        .withTemporary(true)
                        .withRowSysId(fExecutionContext.rootContextId())
                        .withFileName(PAGE_ATTACHMENT_NAME)
                        .withContentType(APPLICATION_OCTET_STREAM)
                        .withContentLength(contentLength)
                        .build();

                fAttachmentId = sysAttachmentWrapper.saveResponseAsAttachment(fInputStream,
                        sysAttachmentMetadata);
                long time = System.currentTimeMillis() - startTime;

                fExecutionContext.logger().debug(
                        String.format("Save input stream page size of %d to attachment took %d ms", contentLength, time));
            } catch (AttachmentException e) {
                // A failure does not stop serialization. It is stored as an id such as "ERROR_"
                // plus the message ("ERROR_null" when the message is null) and raised at revival.
                fAttachmentId = ERROR_PREFIX + e.getMessage();
            }
        }
        // Null when nothing was saved, so "attachmentId" is serialized as null.
        return fAttachmentId;
    }    

    @JsonIgnore
    public boolean isNullStream() {
        // Also true after close(), which nulls the stream.
        return fInputStream == null || fInputStream instanceof NullInputStream;
    }

    /**
     * Wraps {@link InputStream#read} from the original {@link InputStream}
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     *         stream is reached.
     * @throws IOException if there is an I/O error
     */
    @Override
    public int read() throws IOException {
        // The read and mark methods must not be called after close(), which sets the wrapped
        // stream to null.
        return fInputStream.read();
    }

    /**
     * Wraps {@link InputStream#read(byte[])}
     *
     * @param b the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or
     *         <code>-1</code> if there is no more data because the end of
     *         the stream has been reached.
     * @throws IOException if there is an I/O error
     */
    @Override
    public int read(byte[] b) throws IOException {
        return fInputStream.read(b);
    }

    /**
     * Wraps {@link InputStream#read(byte[], int, int)}
     *
     * @param b the buffer into which the data is read.
     * @param off the start offset in array <code>b</code>
     *            at which the data is written.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     *         <code>-1</code> if there is no more data because the end of
     *         the stream has been reached.
     * @throws IOException if there is an I/O error
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return fInputStream.read(b, off, len);
    }

    /**
     * Wraps {@link InputStream#skip(long)}
     *
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     * @throws IOException if there is an I/O error
     */
    @Override
    public long skip(long n) throws IOException {
        return fInputStream.skip(n);
    }

    /**
     * Wraps {@link InputStream#available()}
     *
     * @return an estimate of the number of bytes that can be read
     *         without blocking.
     * @throws IOException if there is an I/O error
     */
    @Override
    public int available() throws IOException {
        return fInputStream.available();
    }

    /**
     * Tries to delete the InputStream from a SysAttachment and then closes the underlying InputStream.
     * <b>Note</b>
     * <p>
     * This method wraps Input Stream {@link InputStream#close()}
     * </p>
     *
     * @throws IOException if the underlying InputStream could not be closed
     */
    @Override
    public void close() throws IOException {
        try {
            // Deletes only an attachment belonging to a live stream. An empty or failed-revival
            // proxy skips deletion.
            if (fAttachmentId != null
                    && fExecutionContext != null
                    && !isNullStream()) {
                try {
                    ISysAttachmentWrapper sysAttachmentWrapper = fExecutionContext.getInstance(ISysAttachmentWrapper.class);
                    long startTime = System.currentTimeMillis();

                    sysAttachmentWrapper.deleteAttachment(fAttachmentId);
                    long time = System.currentTimeMillis() - startTime;
                    
                    fExecutionContext.logger().debug(String.format("Deleting attachment %s took %d ms", fAttachmentId, time));
                    fAttachmentId = null;
                } catch (Exception e) {
                    // A failed delete is logged, not thrown, so the stream still gets closed.
                    fExecutionContext.logger().error(String.format("Deleting attachment %s failed. Reason: %s", fAttachmentId, e.toString()));
                    fAttachmentId = null;
                }
            }
        } finally {
            // Runs even if deletion throws. A second close() finds a null stream, which
            // closeQuietly ignores, and deletes nothing.
            IOUtils.closeQuietly(fInputStream);
            fInputStream = null;
            fAttachmentId = null;
        }
    }

    /**
     * Wraps Input Stream {@link InputStream#mark(int)}
     *
     * @param readlimit the maximum limit of bytes that can be read before the mark position becomes invalid.
     */
    @Override
    public void mark(int readlimit) {
        fInputStream.mark(readlimit);
    }

    /**
     * Wraps {@link InputStream#reset()}
     *
     * @throws IOException if this stream has not been marked or if the mark has been invalidated.
     */
    @Override
    public void reset() throws IOException {
        fInputStream.reset();
    }

    /**
     * Wraps {@link InputStream#markSupported()}
     *
     * @return a <code>boolean</code> indicating if this stream type supports the mark and reset methods.
     */
    @Override
    public boolean markSupported() {
        return fInputStream.markSupported();
    }

    @Override
    public void applyContext(IExecutionContext executionContext, IOpDatumFetcher opDatumFetcher) {
        // Acts only on an empty proxy that has an attachment id. A live stream keeps its original
        // context.
        if (isNullStream() && fAttachmentId != null) {
            this.fExecutionContext = executionContext;
            reviveStreamFromAttachment();
        }
    }        

    private void reviveStreamFromAttachment() {

        // An id left by a failed save is surfaced as an exception instead of being fetched.
        if (fAttachmentId.startsWith(ERROR_PREFIX)) {
            throw new ProcessAutomationException(fAttachmentId.substring(ERROR_PREFIX.length()));
        }
        
        try {
            ISysAttachmentWrapper sysAttachmentWrapper = fExecutionContext.getInstance(ISysAttachmentWrapper.class);
            // The wrapper is pointed at the attachment first, because getAttachmentInputStream
            // takes no id.
            sysAttachmentWrapper.setAttachment(fAttachmentId);
            this.fInputStream = sysAttachmentWrapper.getAttachmentInputStream();
        } catch (AttachmentException | IOException e) {
            // Keeps the proxy empty with its id unchanged, so a later applyContext retries the
            // revival.
            this.fInputStream = new NullInputStream(0);
            throw new ProcessAutomationException(e.getMessage()); 
        }
    }
}
