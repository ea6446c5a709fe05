// Stand-in for the maker's complex-object library (com.draritra.cobject): the core types.
package com.draritra.cobject;

import java.util.Collections;

/**
 * The core types. Each is a singleton, so callers compare types with {@code ==}.
 */
public class ComplexObjectNamespace {

    public static final ComplexObjectType STRING = new ComplexObjectType("string", null, Collections.emptyMap());
    public static final ComplexObjectType NUMBER = new ComplexObjectType("number", null, Collections.emptyMap());
    public static final ComplexObjectType INTEGER = new ComplexObjectType("integer", null, Collections.emptyMap());
    public static final ComplexObjectType BOOLEAN = new ComplexObjectType("boolean", null, Collections.emptyMap());
    public static final ComplexObjectType OBJECT = new ComplexObjectType("object", null, Collections.emptyMap());
    public static final ComplexObjectType LIST = new ComplexObjectType("list", null, Collections.emptyMap());
}
