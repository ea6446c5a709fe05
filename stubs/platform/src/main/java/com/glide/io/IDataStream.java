// Stand-in for the platform's data stream interface (com.glide.io): a pull stream of records that is
// closed when done.
package com.glide.io;

import java.util.Collection;

/**
 * A stream of records read one at a time; {@code close()} comes from {@link AutoCloseable}.
 */
public interface IDataStream<T> extends AutoCloseable {

    boolean hasNext();

    T next();

    /**
     * Moves up to {@code maxElements} records (at least {@code minElements} when there are enough)
     * into {@code collection} and returns how many were moved.
     */
    int drainTo(Collection<? super T> collection, int minElements, int maxElements);
}
