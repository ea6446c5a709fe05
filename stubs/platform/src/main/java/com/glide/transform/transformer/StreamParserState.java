// Stand-in for the platform's stream parser states (com.glide.transform.transformer).
package com.glide.transform.transformer;

/**
 * How much of the document a result covers.
 */
public enum StreamParserState {
    /** The whole document was read into the result. */
    STREAM_PARSER_WHOLE
}
