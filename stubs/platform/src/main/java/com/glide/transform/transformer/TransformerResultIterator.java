// Stand-in for the platform's transformer result iterator (com.glide.transform.transformer): pulls
// streamed results from a transformer.
package com.glide.transform.transformer;

import java.util.NoSuchElementException;

/**
 * Iterates the results of a streaming transformer. The first {@code hasNext()} starts reading the
 * input; {@code hasNext()} is true until the whole document is consumed.
 */
public class TransformerResultIterator {

    private final Transformer fTransformer;

    public TransformerResultIterator(Transformer transformer) {
        fTransformer = transformer;
    }

    public boolean hasNext() {
        return fTransformer.peekResult() != null;
    }

    public TransformerResult next() {
        TransformerResult result = fTransformer.takeResult();
        if (result == null) {
            throw new NoSuchElementException();
        }
        return result;
    }
}
