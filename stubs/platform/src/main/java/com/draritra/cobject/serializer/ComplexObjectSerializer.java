// Stand-in for the maker's complex-object library (com.draritra.cobject.serializer): the JSON entry points and the
// holder the serialize and deserialize calls return.
package com.draritra.cobject.serializer;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.cobject.ComplexObjectSchemaType;
import com.draritra.cobject.ComplexObjectType;

import java.io.IOException;

/**
 * Holds a complex object or collection together with its JSON text.
 */
public class ComplexObjectSerializer {

    private final Object fValue;
    private final String fJson;

    /**
     * @param value a {@link ComplexObject} or a {@link ComplexObjectCollection}
     * @param json  its JSON text
     */
    public ComplexObjectSerializer(Object value, String json) {
        fValue = value;
        fJson = json;
    }

    /**
     * Reads the plain data form ({@code {field: value}}) into a new object of {@code type}: undeclared
     * keys are ignored, values are converted to the field types.
     *
     * @throws IOException when the text is not a JSON object, a value does not fit, or the type is not
     *                     a schema type
     */
    public static ComplexObjectSerializer fromJson(String json, ComplexObjectType type) throws IOException {
        if (!(type instanceof ComplexObjectSchemaType)) {
            throw new IOException("Not a schema type: " + type);
        }
        return new ComplexObjectSerializer(new ComplexObject((ComplexObjectSchemaType) type).fromJavaScriptObject(json), json);
    }

    /**
     * Converts a script value as {@link ComplexObject#fromJavaScriptObject(Object)} does, into a new
     * object of {@code target}'s name and type.
     */
    public static ComplexObjectSerializer fromJSObject(Object js, ComplexObject target) throws IOException {
        ComplexObject co = target.fromJavaScriptObject(js);
        return new ComplexObjectSerializer(co, co.toString());
    }

    public ComplexObject getComplexObject() {
        return fValue instanceof ComplexObject ? (ComplexObject) fValue : null;
    }

    public ComplexObjectCollection getComplexCollection() {
        return fValue instanceof ComplexObjectCollection ? (ComplexObjectCollection) fValue : null;
    }

    public String getJson() {
        return fJson;
    }
}
