// Stand-in for the maker's complex-object library (com.draritra.cobject): a named object type with fields.
package com.draritra.cobject;

import java.util.Map;

/**
 * A named, namespaced object type whose fields are declared by its {@link ComplexObjectSchema}.
 */
public class ComplexObjectSchemaType extends ComplexObjectType {

    private final String fNamespace;
    private final ComplexObjectSchema fSchema;

    ComplexObjectSchemaType(String namespace, String name, Map<String, Map<String, String>> facets) {
        super(name, ComplexObjectNamespace.OBJECT, facets);
        fNamespace = namespace;
        fSchema = new ComplexObjectSchema(this);
    }

    public ComplexObjectSchema getSchema() {
        return fSchema;
    }

    String namespace() {
        return fNamespace;
    }
}
