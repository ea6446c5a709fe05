// Stand-in for the maker's complex-object library (com.draritra.cobject): the base of all value types.
package com.draritra.cobject;

import java.util.Map;

/**
 * A complex-object value type: one of the core types of {@link ComplexObjectNamespace}, a schema type
 * or a list type. Types are compared by identity.
 */
public class ComplexObjectType {

    private final String fName;
    private final ComplexObjectType fSupertype;
    private final Map<String, Map<String, String>> fFacets;

    ComplexObjectType(String name, ComplexObjectType supertype, Map<String, Map<String, String>> facets) {
        fName = name;
        fSupertype = supertype;
        fFacets = facets;
    }

    /**
     * @return OBJECT for schema types, LIST for list types, null for the core types
     */
    public ComplexObjectType getSupertype() {
        return fSupertype;
    }

    String name() {
        return fName;
    }

    /** Facet name to attribute map, e.g. "default" to {"mapped": "..."}. */
    Map<String, Map<String, String>> facets() {
        return fFacets;
    }
}
