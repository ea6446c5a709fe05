// Stand-in for the maker's complex-object library (com.draritra.cobject): the declared fields of a schema type.
package com.draritra.cobject;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The ordered fields of a {@link ComplexObjectSchemaType}. Built with {@link #create()}.
 */
public class ComplexObjectSchema {

    private final ComplexObjectSchemaType fType;
    private final Map<String, ComplexObjectField> fFields = new LinkedHashMap<>();

    ComplexObjectSchema(ComplexObjectSchemaType type) {
        fType = type;
    }

    public static SchemaBuilder create() {
        return new SchemaBuilder();
    }

    public ComplexObjectSchemaType getType() {
        return fType;
    }

    /**
     * @return the top-level fields in declared order
     */
    public Collection<IComplexObjectField> getDeclaredFields() {
        return Collections.unmodifiableCollection(fFields.values());
    }

    ComplexObjectField field(String name) {
        return fFields.get(name);
    }

    void put(ComplexObjectField field) {
        fFields.put(field.getName(), field);
    }

    /**
     * Builds a schema type from field paths: {@code a}, {@code a.b}, {@code a[*].b}, {@code a[*]}.
     * Inner segments become nested schema types (one per segment, shared by later paths), and each
     * {@code [*]} wraps the segment's type in a list type.
     */
    public static class SchemaBuilder {

        private static final Pattern PATH = Pattern.compile("[^.\\[\\]]+(\\[\\*\\])*(\\.[^.\\[\\]]+(\\[\\*\\])*)*");

        private String fNamespace;
        private String fTypeName;
        private final Map<String, ComplexObjectType> fPaths = new LinkedHashMap<>();

        public SchemaBuilder withNamespace(String namespace) {
            fNamespace = namespace;
            return this;
        }

        public SchemaBuilder withTypeName(String typeName) {
            fTypeName = typeName;
            return this;
        }

        public SchemaBuilder addField(String path, ComplexObjectType type) {
            if (path == null || !PATH.matcher(path).matches()) {
                throw new IllegalArgumentException("Invalid field path: " + path);
            }
            fPaths.put(path, type);
            return this;
        }

        public ComplexObjectSchema build() {
            ComplexObjectSchemaType root = new ComplexObjectSchemaType(fNamespace, fTypeName, Collections.emptyMap());
            for (Map.Entry<String, ComplexObjectType> entry : fPaths.entrySet()) {
                ComplexObjectSchema schema = root.getSchema();
                String[] segments = entry.getKey().split("\\.");
                for (int i = 0; i < segments.length; i++) {
                    String name = segments[i].replace("[*]", "");
                    int depth = (segments[i].length() - name.length()) / 3;
                    if (i == segments.length - 1) {
                        schema.put(new ComplexObjectField(name, listOf(entry.getValue(), depth), Collections.emptyMap()));
                        break;
                    }
                    ComplexObjectField field = schema.field(name);
                    if (field == null) {
                        ComplexObjectType nested = new ComplexObjectSchemaType(fNamespace, name, Collections.emptyMap());
                        field = new ComplexObjectField(name, listOf(nested, depth), Collections.emptyMap());
                        schema.put(field);
                    }
                    ComplexObjectType type = field.getType();
                    for (int d = 0; d < depth && type instanceof ComplexObjectCollectionType; d++) {
                        type = ((ComplexObjectCollectionType) type).getElementType();
                    }
                    if (!(type instanceof ComplexObjectSchemaType)) {
                        throw new IllegalArgumentException("Field path runs through a non-object field: " + entry.getKey());
                    }
                    schema = ((ComplexObjectSchemaType) type).getSchema();
                }
            }
            return root.getSchema();
        }

        private static ComplexObjectType listOf(ComplexObjectType type, int depth) {
            for (int d = 0; d < depth; d++) {
                type = new ComplexObjectCollectionType(type, Collections.emptyMap());
            }
            return type;
        }
    }
}
