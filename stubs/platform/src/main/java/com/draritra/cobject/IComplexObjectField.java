// Stand-in for the maker's complex-object library (com.draritra.cobject): a declared field.
package com.draritra.cobject;

import java.util.Optional;

/**
 * A field declared by a schema: its name, its type and its facets.
 */
public interface IComplexObjectField {

    String getName();

    ComplexObjectType getType();

    /**
     * @return the attribute {@code key} of the field's "default" facet, if present
     */
    Optional<String> getDefaultFacetAttribute(String key);
}
