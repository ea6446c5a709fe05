// Stand-in for the platform's database record (com.glide.util); the two reads the flow operations make.
package com.glide.util;

/**
 * A table row: its table name and its field values as text.
 */
public interface IGlideRecord {

    String getTableName();

    String getValue(String fieldName);
}
