// Stand-in for the maker's complex-object library (com.draritra.cobject): the field implementation.
package com.draritra.cobject;

import java.util.Map;
import java.util.Optional;

final class ComplexObjectField implements IComplexObjectField {

    private final String fName;
    private final ComplexObjectType fType;
    private final Map<String, Map<String, String>> fFacets;

    ComplexObjectField(String name, ComplexObjectType type, Map<String, Map<String, String>> facets) {
        fName = name;
        fType = type;
        fFacets = facets;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public ComplexObjectType getType() {
        return fType;
    }

    @Override
    public Optional<String> getDefaultFacetAttribute(String key) {
        return ComplexObjectCodec.defaultAttribute(fFacets, key);
    }

    Map<String, Map<String, String>> facets() {
        return fFacets;
    }
}
