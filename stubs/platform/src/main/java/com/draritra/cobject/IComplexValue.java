// Stand-in for the maker's complex-object library (com.draritra.cobject): a value read by path.
package com.draritra.cobject;

/**
 * A value read from a complex object: a scalar, a nested {@link ComplexObject} or an
 * {@code ArrayList}.
 */
public interface IComplexValue {

    Object getValue();

    boolean isNull();

    /**
     * @return the text of the value; nested objects and lists as data JSON
     */
    String asString();
}
