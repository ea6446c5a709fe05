/*
 * Exposes item and skipped counts, which ForEachOperation reads after a forEach run.
 */
package com.draritra.process_flow.engine;

public interface IPFIterable {
    int count();
    int skipped();
}
