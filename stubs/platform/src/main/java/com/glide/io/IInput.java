// Stand-in for the platform's transformer input (com.glide.io): the source a transformer reads its
// document from.
package com.glide.io;

import java.io.Reader;

/**
 * A document source; the transformer reads it through {@link #getReader()} (UTF-8).
 */
public interface IInput {

    Reader getReader();
}
