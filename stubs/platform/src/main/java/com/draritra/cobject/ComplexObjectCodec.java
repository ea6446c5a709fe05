// Stand-in for the maker's complex-object library (com.draritra.cobject): JSON (through Jackson) and script
// (Rhino) conversions shared by the object and collection classes.
package com.draritra.cobject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Self-describing form: {@code {"@co":"object","name":N,"type":T,"value":D}} and
 * {@code {"@co":"collection","type":T,"value":[D...]}}, where T is a core type name,
 * {@code {"kind":"schema","namespace","name","facets","fields":[{"name","type","facets"}]}} or
 * {@code {"kind":"list","element","facets"}}, and D is the plain data form.
 */
final class ComplexObjectCodec {

    static final String OBJECT = "object";
    static final String COLLECTION = "collection";

    private static final String MARKER = "@co";
    private static final String DEFAULT_FACET = "default";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<ComplexObjectType> CORE_TYPES = Arrays.asList(ComplexObjectNamespace.STRING,
            ComplexObjectNamespace.NUMBER, ComplexObjectNamespace.INTEGER, ComplexObjectNamespace.BOOLEAN,
            ComplexObjectNamespace.OBJECT, ComplexObjectNamespace.LIST);

    private ComplexObjectCodec() {
    }

    static Optional<String> defaultAttribute(Map<String, Map<String, String>> facets, String key) {
        return Optional.ofNullable(facets.getOrDefault(DEFAULT_FACET, Collections.emptyMap()).get(key));
    }

    /** The plain data form as compact JSON. */
    static String dataJson(Object value) {
        try {
            return MAPPER.writeValueAsString(toData(value));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Objects become maps of their set fields in declared order, lists stay lists. */
    static Object toData(Object value) {
        if (value instanceof ComplexObject) {
            ComplexObject co = (ComplexObject) value;
            Map<String, Object> data = new LinkedHashMap<>();
            for (IComplexObjectField field : co.getSchema().getDeclaredFields()) {
                Object fieldValue = co.values().get(field.getName());
                if (fieldValue != null) {
                    data.put(field.getName(), toData(fieldValue));
                }
            }
            return data;
        }
        if (value instanceof List) {
            List<Object> data = new ArrayList<>();
            for (Object item : (List<?>) value) {
                data.add(toData(item));
            }
            return data;
        }
        if (value instanceof Map) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                data.put(String.valueOf(entry.getKey()), toData(entry.getValue()));
            }
            return data;
        }
        return value;
    }

    static String describe(String marker, String name, ComplexObjectType type, Object value) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put(MARKER, marker);
        if (OBJECT.equals(marker)) {
            json.put("name", name);
        }
        json.put("type", typeTree(type));
        json.put("value", toData(value));
        try {
            return MAPPER.writeValueAsString(json);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object typeTree(ComplexObjectType type) {
        Map<String, Object> tree = new LinkedHashMap<>();
        if (type instanceof ComplexObjectSchemaType) {
            ComplexObjectSchemaType schemaType = (ComplexObjectSchemaType) type;
            tree.put("kind", "schema");
            tree.put("namespace", schemaType.namespace());
            tree.put("name", schemaType.name());
            tree.put("facets", schemaType.facets());
            List<Object> fields = new ArrayList<>();
            for (IComplexObjectField field : schemaType.getSchema().getDeclaredFields()) {
                Map<String, Object> fieldTree = new LinkedHashMap<>();
                fieldTree.put("name", field.getName());
                fieldTree.put("type", typeTree(field.getType()));
                fieldTree.put("facets", ((ComplexObjectField) field).facets());
                fields.add(fieldTree);
            }
            tree.put("fields", fields);
            return tree;
        }
        if (type instanceof ComplexObjectCollectionType) {
            tree.put("kind", "list");
            tree.put("element", typeTree(((ComplexObjectCollectionType) type).getElementType()));
            tree.put("facets", type.facets());
            return tree;
        }
        return type.name();
    }

    /** Parses self-describing text carrying the given marker. */
    static JsonNode read(String json, String marker) throws IOException {
        JsonNode node = json == null ? null : MAPPER.readTree(json);
        if (node == null || !marker.equals(node.path(MARKER).asText())) {
            throw new IOException("Not a serialized complex " + marker + ": " + StringUtils.abbreviate(json, 80));
        }
        return node;
    }

    static ComplexObjectType readType(JsonNode node) throws IOException {
        if (node != null && node.isTextual()) {
            for (ComplexObjectType core : CORE_TYPES) {
                if (core.name().equals(node.asText())) {
                    return core;
                }
            }
        } else if (node != null && "schema".equals(node.path("kind").asText())) {
            ComplexObjectSchemaType type = new ComplexObjectSchemaType(text(node.get("namespace")), text(node.get("name")),
                    readFacets(node.get("facets")));
            for (JsonNode field : node.path("fields")) {
                type.getSchema().put(new ComplexObjectField(field.path("name").asText(), readType(field.get("type")),
                        readFacets(field.get("facets"))));
            }
            return type;
        } else if (node != null && "list".equals(node.path("kind").asText())) {
            return new ComplexObjectCollectionType(readType(node.get("element")), readFacets(node.get("facets")));
        }
        throw new IOException("Unknown complex object type: " + node);
    }

    private static Map<String, Map<String, String>> readFacets(JsonNode node) {
        Map<String, Map<String, String>> facets = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> facetNodes = node == null ? Collections.emptyIterator() : node.fields();
        while (facetNodes.hasNext()) {
            Map.Entry<String, JsonNode> facet = facetNodes.next();
            Map<String, String> attributes = new LinkedHashMap<>();
            facet.getValue().fields().forEachRemaining(attribute -> attributes.put(attribute.getKey(),
                    attribute.getValue().isTextual() ? attribute.getValue().asText() : attribute.getValue().toString()));
            facets.put(facet.getKey(), attributes);
        }
        return facets;
    }

    private static String text(JsonNode node) {
        return node == null || node.isNull() ? null : node.asText();
    }

    static Object readData(JsonNode node) throws IOException {
        return node == null ? null : MAPPER.treeToValue(node, Object.class);
    }

    /** A Map (a NativeObject is one), a ComplexObject's data, or data JSON text parsed to a Map. */
    static Map<?, ?> asMap(Object source) throws IOException {
        Object value = scalar(source);
        if (value instanceof String) {
            value = MAPPER.readValue((String) value, Object.class);
        } else if (value instanceof ComplexObject) {
            value = toData(value);
        }
        if (value instanceof Map) {
            return (Map<?, ?>) value;
        }
        throw new IOException("Not an object: " + StringUtils.abbreviate(String.valueOf(source), 80));
    }

    /** Sets every declared field of {@code target} from {@code data}; absent keys leave the field unset. */
    static void fill(ComplexObject target, Map<?, ?> data) throws IOException {
        for (IComplexObjectField field : target.getSchema().getDeclaredFields()) {
            Object value = coerce(data.get(field.getName()), field.getType(), field.getName());
            if (value == null) {
                target.values().remove(field.getName());
            } else {
                target.values().put(field.getName(), value);
            }
        }
    }

    /**
     * Converts a JSON or script value to {@code type}: maps to ComplexObjects named {@code name}, lists
     * to ArrayLists, integral numbers to Integer for INTEGER and to "1" for STRING, text to numbers and
     * booleans; {@code Undefined} to null.
     */
    static Object coerce(Object source, ComplexObjectType type, String name) throws IOException {
        Object value = scalar(source);
        if (value == null) {
            return null;
        }
        if (type instanceof ComplexObjectSchemaType) {
            ComplexObject co = new ComplexObject(name, (ComplexObjectSchemaType) type);
            fill(co, asMap(value));
            return co;
        }
        if (type instanceof ComplexObjectCollectionType || type == ComplexObjectNamespace.LIST) {
            if (!(value instanceof List)) {
                throw new IOException("Not a list for field " + name + ": " + value);
            }
            if (type == ComplexObjectNamespace.LIST) {
                return plain(value);
            }
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(coerce(item, ((ComplexObjectCollectionType) type).getElementType(), name));
            }
            return list;
        }
        try {
            if (type == ComplexObjectNamespace.STRING) {
                return value instanceof Double && isIntegral((Number) value)
                        ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
            }
            if (type == ComplexObjectNamespace.INTEGER) {
                if (value instanceof Number) {
                    Number number = (Number) value;
                    return isIntegral(number) && Math.abs(number.doubleValue()) <= Integer.MAX_VALUE
                            ? Integer.valueOf(number.intValue()) : number;
                }
                return Integer.valueOf(((String) value).trim());
            }
            if (type == ComplexObjectNamespace.NUMBER) {
                if (value instanceof Number) {
                    return value;
                }
                String text = ((String) value).trim();
                return text.matches("-?\\d{1,9}") ? (Number) Integer.valueOf(text) : (Number) Double.valueOf(text);
            }
            if (type == ComplexObjectNamespace.BOOLEAN) {
                return value instanceof Boolean ? value : Boolean.valueOf((String) value);
            }
        } catch (ClassCastException | NumberFormatException e) {
            throw new IOException("Cannot convert " + value + " for field " + name, e);
        }
        return plain(value);
    }

    private static boolean isIntegral(Number number) {
        double d = number.doubleValue();
        return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15;
    }

    /** Unwraps script values: wrapped Java objects, {@code Undefined} to null, {@code ConsString} to String. */
    private static Object scalar(Object value) {
        Object unwrapped = value instanceof Wrapper ? ((Wrapper) value).unwrap() : value;
        if (unwrapped instanceof Undefined) {
            return null;
        }
        return unwrapped instanceof CharSequence ? unwrapped.toString() : unwrapped;
    }

    /** Script maps and arrays, deeply, as LinkedHashMaps and ArrayLists. */
    private static Object plain(Object source) {
        Object value = scalar(source);
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    /** Builds the scope-less script form of {@code value} read as {@code type}. */
    static Object toJs(Object value, ComplexObjectType type) {
        if (value instanceof ComplexObject) {
            type = ((ComplexObject) value).getType();
        }
        if (type instanceof ComplexObjectSchemaType) {
            NativeObject js = new NativeObject();
            Map<String, Object> values = value instanceof ComplexObject ? ((ComplexObject) value).values() : Collections.emptyMap();
            for (IComplexObjectField field : ((ComplexObjectSchemaType) type).getSchema().getDeclaredFields()) {
                js.put(field.getName(), js, toJs(values.get(field.getName()), field.getType()));
            }
            return js;
        }
        if (value == null) {
            return type instanceof ComplexObjectCollectionType ? new NativeArray(0) : null;
        }
        if (value instanceof List) {
            ComplexObjectType element = type instanceof ComplexObjectCollectionType
                    ? ((ComplexObjectCollectionType) type).getElementType() : ComplexObjectNamespace.OBJECT;
            List<?> list = (List<?>) value;
            Object[] items = new Object[list.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = list.get(i) == null ? null : toJs(list.get(i), element);
            }
            return new NativeArray(items);
        }
        if (value instanceof Map) {
            NativeObject js = new NativeObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                js.put(String.valueOf(entry.getKey()), js, toJs(entry.getValue(), ComplexObjectNamespace.OBJECT));
            }
            return js;
        }
        return value;
    }
}
