// Stand-in for the maker's complex-object library (com.draritra.cobject): a list type of one element type.
package com.draritra.cobject;

import java.util.Map;

/**
 * A list type; its values are {@code java.util.ArrayList}s of the element type.
 */
public class ComplexObjectCollectionType extends ComplexObjectType {

    private final ComplexObjectType fElementType;

    ComplexObjectCollectionType(ComplexObjectType elementType, Map<String, Map<String, String>> facets) {
        super(null, ComplexObjectNamespace.LIST, facets);
        fElementType = elementType;
    }

    public ComplexObjectType getElementType() {
        return fElementType;
    }
}
