/*
 * Declares access to a table name and a list of id strings.
 */
package com.draritra.process_flow.engine.serialization;

import java.util.List;

public interface IGRProxy {

    String getTable();
    List<String> ids();
}
