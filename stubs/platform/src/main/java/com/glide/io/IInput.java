// Stand-in for the platform's transformer input (com.glide.io): the source a transformer reads its
// document from.
package com.glide.io;

import java.io.Closeable;
import java.io.InputStream;
import java.io.Reader;
import java.nio.channels.ReadableByteChannel;

/**
 * A document source; the transformer reads it through {@link #getReader()} (UTF-8).
 */
public interface IInput extends Closeable {

    InputStream getInputStream();

    Reader getReader();

    ReadableByteChannel getInputChannel();

    boolean isClosed();
}
