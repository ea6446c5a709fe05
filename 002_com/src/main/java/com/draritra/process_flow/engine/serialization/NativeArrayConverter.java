/*
 * Converts a Rhino JavaScript array into a Java list for its value and into one comma-joined
 * string for display, returning null for a null array in both cases.
 */
package com.draritra.process_flow.engine.serialization;

import com.glide.script.RhinoHelper;

import java.util.List;

import org.mozilla.javascript.NativeArray;

public class NativeArrayConverter implements IValConverter<NativeArray> {
    @Override
    public List<Object> value(NativeArray na) {
        if (na == null) return null;

        return RhinoHelper.getListFromRhino(na);
    }

    @Override
    public String displayValue(NativeArray na) {
        if (na == null) return null;

        return String.join(",", RhinoHelper.getListFromRhino(na));
    }

}
