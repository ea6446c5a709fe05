// Stand-in for the maker's complex-object library (com.draritra.cobject): an object value of a schema type,
// with path access, the two JSON forms and the script bridge.
package com.draritra.cobject;

import com.draritra.cobject.impl.NullComplexValue;
import com.draritra.cobject.serializer.ComplexObjectSerializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A named object of a {@link ComplexObjectSchemaType}. Values are scalars, nested ComplexObjects or
 * {@code java.util.ArrayList}s. Paths name fields with dots and list elements with {@code [n]}:
 * {@code o.f.g}, {@code o[1].f}, {@code o[1][2].f}, {@code o.f[1]}.
 */
public class ComplexObject {

    private static final Pattern STEP = Pattern.compile("\\G(?:(?:^|\\.)([^.\\[\\]]+)|\\[(\\d{1,9})\\])");

    private final String fName;
    private final ComplexObjectSchemaType fType;
    private final Map<String, Object> fValues = new LinkedHashMap<>();

    public ComplexObject(ComplexObjectSchemaType type) {
        this(null, type);
    }

    public ComplexObject(String name, ComplexObjectSchemaType type) {
        fName = name;
        fType = type;
    }

    /**
     * Reads the self-describing form written by {@link #serialize()}; the types are rebuilt from it.
     *
     * @throws IOException when the text is not a serialized complex object
     */
    public static ComplexObjectSerializer deserialize(String json) throws IOException {
        JsonNode node = ComplexObjectCodec.read(json, ComplexObjectCodec.OBJECT);
        ComplexObjectType type = ComplexObjectCodec.readType(node.get("type"));
        if (!(type instanceof ComplexObjectSchemaType)) {
            throw new IOException("A complex object needs a schema type");
        }
        JsonNode name = node.get("name");
        ComplexObject co = new ComplexObject(name == null || name.isNull() ? null : name.asText(), (ComplexObjectSchemaType) type);
        ComplexObjectCodec.fill(co, ComplexObjectCodec.asMap(ComplexObjectCodec.readData(node.get("value"))));
        return new ComplexObjectSerializer(co, json);
    }

    /**
     * @return a holder whose {@code getJson()} is the self-describing form: name, type with facets, data
     */
    public ComplexObjectSerializer serialize() {
        return new ComplexObjectSerializer(this, ComplexObjectCodec.describe(ComplexObjectCodec.OBJECT, fName, fType, this));
    }

    public ComplexObjectSchemaType getType() {
        return fType;
    }

    public ComplexObjectSchema getSchema() {
        return fType.getSchema();
    }

    /**
     * @return the field at the path (for {@code a[1]} a field of the element type; {@code a.b} also
     *         runs through a list field), or null when the path is not declared
     */
    public IComplexObjectField getField(String path) {
        List<Object> steps = steps(path);
        List<IComplexObjectField> fields = steps == null ? null : resolve(steps, true);
        return fields == null ? null : fields.get(fields.size() - 1);
    }

    /**
     * @return null when the path is not declared, a {@link NullComplexValue} when nothing is set there
     */
    public IComplexValue getValue(String path) {
        List<Object> steps = steps(path);
        if (steps == null || resolve(steps, false) == null) {
            return null;
        }
        Object current = this;
        for (Object step : steps) {
            current = child(current, step);
            if (current == null) {
                return new NullComplexValue();
            }
        }
        return new ComplexValue(current);
    }

    /**
     * Sets the value at the path, creating parent objects, lists and list slots; null unsets.
     *
     * @throws IllegalArgumentException when the path is not declared
     */
    public void setValue(String path, Object value) {
        List<Object> steps = steps(path);
        List<IComplexObjectField> fields = steps == null ? null : resolve(steps, false);
        if (fields == null) {
            throw new IllegalArgumentException("Undeclared path: " + path);
        }
        Object container = this;
        for (int i = 0; i < steps.size() - 1; i++) {
            Object child = child(container, steps.get(i));
            if (child == null) {
                ComplexObjectType type = fields.get(i).getType();
                child = type instanceof ComplexObjectSchemaType
                        ? new ComplexObject(fields.get(i).getName(), (ComplexObjectSchemaType) type)
                        : new ArrayList<>();
                put(container, steps.get(i), child);
            }
            container = child;
        }
        put(container, steps.get(steps.size() - 1),
                value instanceof List && !(value instanceof ArrayList) ? new ArrayList<>((List<?>) value) : value);
    }

    /**
     * @return a scope-less {@code NativeObject} tree: every declared field present, nested objects
     *         even when unset, lists as {@code NativeArray}, unset scalars null
     */
    public Object toJavaScriptObject() {
        return ComplexObjectCodec.toJs(this, fType);
    }

    /**
     * @param js a {@code NativeObject} or other Map, a ComplexObject, or data JSON text
     * @return a new object of this one's name and type holding the declared fields of {@code js}
     * @throws IOException when {@code js} is none of those, or a value does not fit its field type
     */
    public ComplexObject fromJavaScriptObject(Object js) throws IOException {
        ComplexObject co = new ComplexObject(fName, fType);
        ComplexObjectCodec.fill(co, ComplexObjectCodec.asMap(js));
        return co;
    }

    /**
     * @return the compact data JSON: declared fields in order, unset ones left out
     */
    @Override
    public String toString() {
        return ComplexObjectCodec.dataJson(this);
    }

    Map<String, Object> values() {
        return fValues;
    }

    /** Field names (String) and element indexes (Integer); null when the path is malformed. */
    private static List<Object> steps(String path) {
        if (path == null) {
            return null;
        }
        List<Object> steps = new ArrayList<>();
        Matcher matcher = STEP.matcher(path);
        int end = 0;
        while (matcher.find()) {
            steps.add(matcher.group(1) != null ? matcher.group(1) : Integer.valueOf(matcher.group(2)));
            end = matcher.end();
        }
        return end == path.length() && !steps.isEmpty() && steps.get(0) instanceof String ? steps : null;
    }

    /** The field each step reaches, or null when the path is not declared. */
    private List<IComplexObjectField> resolve(List<Object> steps, boolean throughLists) {
        List<IComplexObjectField> fields = new ArrayList<>();
        ComplexObjectType current = fType;
        for (Object step : steps) {
            IComplexObjectField field;
            if (step instanceof String) {
                while (throughLists && current instanceof ComplexObjectCollectionType) {
                    current = ((ComplexObjectCollectionType) current).getElementType();
                }
                if (!(current instanceof ComplexObjectSchemaType)) {
                    return null;
                }
                field = ((ComplexObjectSchemaType) current).getSchema().field((String) step);
                if (field == null) {
                    return null;
                }
            } else {
                if (!(current instanceof ComplexObjectCollectionType)) {
                    return null;
                }
                field = new ComplexObjectField(fields.get(fields.size() - 1).getName(),
                        ((ComplexObjectCollectionType) current).getElementType(), Collections.emptyMap());
            }
            fields.add(field);
            current = field.getType();
        }
        return fields;
    }

    private static Object child(Object container, Object step) {
        if (step instanceof String) {
            return container instanceof ComplexObject ? ((ComplexObject) container).fValues.get(step) : null;
        }
        int index = (Integer) step;
        return container instanceof List && index < ((List<?>) container).size() ? ((List<?>) container).get(index) : null;
    }

    @SuppressWarnings("unchecked")
    private static void put(Object container, Object step, Object value) {
        if (step instanceof String) {
            Map<String, Object> values = ((ComplexObject) container).fValues;
            if (value == null) {
                values.remove(step);
            } else {
                values.put((String) step, value);
            }
            return;
        }
        List<Object> list = (List<Object>) container;
        int index = (Integer) step;
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }
}
