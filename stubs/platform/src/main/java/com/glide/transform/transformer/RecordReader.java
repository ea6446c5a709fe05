// Part of the stand-in for the platform's transformer (com.glide.transform.transformer): the
// streaming reader behind TransformerResultIterator.
package com.glide.transform.transformer;

import java.io.Closeable;

/**
 * Reads a document one result at a time.
 */
interface RecordReader extends Closeable {

    /**
     * @return the next record with the out-of-band values met before it, a last result with only
     *         out-of-band values, or null when the document is consumed; malformed input throws a
     *         RuntimeException
     */
    TransformerResult read();
}
