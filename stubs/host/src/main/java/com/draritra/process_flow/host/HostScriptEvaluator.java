// Stand-in for the host's script evaluator: runs the script with Rhino, inputs, outputs and context
// entries given as script variables.
package com.draritra.process_flow.host;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.operation.script.IPFScriptEvaluator;
import com.draritra.process_flow.operation.script.Script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Returns the own properties of "outputs" after the run when the script has outputs, otherwise
 * each context entry by name; an exception is returned, not thrown.
 */
public class HostScriptEvaluator implements IPFScriptEvaluator {

    @Override
    public Object runScript(Script script, OpDatum opData) {
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            ScriptableObject scope = cx.initStandardObjects();
            Map<String, Object> bindings = new LinkedHashMap<>();
            if (script.getScriptInputs() != null) {
                bindings.put(INPUTS, script.getScriptInputs());
            }
            if (script.getScriptOutputs() != null) {
                bindings.put(OUTPUTS, script.getScriptOutputs());
            }
            bindings.putAll(script.getContext());
            Map<String, Object> jsValues = new LinkedHashMap<>();
            bindings.forEach((name, value) -> {
                Object jsValue = toJS(cx, scope, value);
                jsValues.put(name, jsValue);
                ScriptableObject.putProperty(scope, name, jsValue);
            });
            cx.evaluateString(scope, script.getScript(), opData.name(), 1, null);
            Map<String, Object> result = new LinkedHashMap<>();
            Object outputs = jsValues.get(OUTPUTS);
            if (outputs instanceof Scriptable) {
                Scriptable object = (Scriptable) outputs;
                for (Object id : object.getIds()) {
                    result.put(id.toString(), fromJS(ScriptableObject.getProperty(object, id.toString()), true));
                }
            } else {
                script.getContext().keySet().forEach(name -> result.put(name, fromJS(ScriptableObject.getProperty(scope, name), true)));
            }
            return result;
        } catch (Exception e) {
            return e;
        } finally {
            Context.exit();
        }
    }

    private static Object toJS(Context cx, Scriptable scope, Object value) {
        if (value instanceof ComplexObject) {
            return toJS(cx, scope, ((ComplexObject) value).toJavaScriptObject());
        }
        if (value instanceof ComplexObjectCollection) {
            ComplexObjectCollection collection = (ComplexObjectCollection) value;
            List<Object> elements = new ArrayList<>();
            for (int i = 0; i < collection.size(); i++) {
                elements.add(collection.getValue(i).getValue());
            }
            return toJS(cx, scope, elements);
        }
        if (value instanceof Map) {
            Scriptable object = cx.newObject(scope);
            ((Map<?, ?>) value).forEach((key, entry) -> ScriptableObject.putProperty(object, String.valueOf(key), toJS(cx, scope, entry)));
            return object;
        }
        if (value instanceof List) {
            return cx.newArray(scope, ((List<?>) value).stream().map(entry -> toJS(cx, scope, entry)).toArray());
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            if (object.getParentScope() == null) {
                object.setParentScope(scope);
                object.setPrototype(object instanceof NativeArray
                    ? ScriptableObject.getArrayPrototype(scope) : ScriptableObject.getObjectPrototype(scope));
            }
            for (Object id : object.getIds()) {
                Object entry = id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
                if (entry instanceof Scriptable) {
                    toJS(cx, scope, entry);
                }
            }
            return object;
        }
        return Context.javaToJS(value, scope);
    }

    /**
     * Arrays are kept as NativeArray at the top and become lists inside objects.
     */
    private static Object fromJS(Object value, boolean top) {
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof ConsString) {
            return value.toString();
        }
        if (value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof NativeArray) {
            if (top) {
                return value;
            }
            List<Object> list = new ArrayList<>();
            for (Object entry : (NativeArray) value) {
                list.add(fromJS(entry, false));
            }
            return list;
        }
        if (value instanceof Scriptable && !(value instanceof org.mozilla.javascript.Function)) {
            Scriptable object = (Scriptable) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object id : object.getIds()) {
                map.put(id.toString(), fromJS(ScriptableObject.getProperty(object, id.toString()), false));
            }
            return map;
        }
        return value;
    }
}
