// Stand-in for the platform's Rhino helpers (com.glide.script); converts script arrays to Java lists.
package com.glide.script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Conversion of Rhino values to plain Java values.
 */
public class RhinoHelper {

    /**
     * Converts each element: script strings to String, undefined (and holes) to null, script
     * objects to Map, arrays to List, wrapped Java objects to the object; anything else as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getListFromRhino(NativeArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.getLength(); i++) {
            list.add(toJava(array.get(i, array)));
        }
        return (List<T>) list;
    }

    private static Object toJava(Object value) {
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof NativeArray) {
            return getListFromRhino((NativeArray) value);
        }
        if (value instanceof NativeObject) {
            NativeObject object = (NativeObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object id : object.getIds()) {
                Object property = id instanceof Integer ? ScriptableObject.getProperty(object, (Integer) id)
                        : ScriptableObject.getProperty(object, id.toString());
                map.put(id.toString(), toJava(property));
            }
            return map;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        return value;
    }
}
