/*
 * Adapts an InputStream to the IInput interface by wrapping it in a byte channel once at creation.
 * The stream, the channel and readers made from the channel all read the same data, so reading
 * through one advances the others. Closing the channel also closes the wrapped stream, and
 * isClosed reflects the channel's state.
 */
package com.draritra.process_flow.stream;

import com.glide.io.IInput;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class TransformerStreamSource implements IInput {

    private final InputStream fInputStream;
    private final ReadableByteChannel fChannel;

    private TransformerStreamSource(InputStream inputStream) {

        fInputStream = inputStream;
        fChannel = Channels.newChannel(inputStream);
    }

    public static TransformerStreamSource create(InputStream inputStream) {
        return new TransformerStreamSource(inputStream);
    }

    public InputStream getInputStream() {

        return fInputStream;
    }

    /**
     * Each call builds a new UTF-8 reader over the shared channel.
     */
    public Reader getReader() {

        // create Reader assuming UTF-8 character set
        return Channels.newReader(fChannel, "UTF-8");
    }

    public ReadableByteChannel getInputChannel() {

        return fChannel;
    }

    public boolean isClosed() {

        return !fChannel.isOpen();
    }

    public void close() throws IOException {

        fChannel.close();
    }
}
