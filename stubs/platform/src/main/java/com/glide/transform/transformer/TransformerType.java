// Stand-in for the platform's transformer document types (com.glide.transform.transformer).
package com.glide.transform.transformer;

/**
 * The document format a transformer reads or writes.
 */
public enum TransformerType {
    XML,
    JSON
}
