/*
 * Builds a new ComplexObject, or refills a ComplexObjectCollection, from JSON text carried by the
 * first reference, using the wrapped template mainly for its type. An object template yields a new
 * object parsed as the template's type. For a collection template, each array element is parsed as
 * the element type and written into the template's own collection by index, and that collection is
 * returned.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.cobject.ComplexObjectType;
import com.draritra.cobject.serializer.ComplexObjectSerializer;
import com.draritra.process_flow.val.IOutVal;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DynamicCOValTemplate implements IValTemplate<Object>
{
    @JsonProperty("complexObject")
    private IOutVal fComplexObject;

    @JsonCreator
    public DynamicCOValTemplate(@JsonProperty("complexObject") IOutVal complexObject)
    {
        fComplexObject = complexObject;
    }

    @Override
    public Object applyReferences(List<IOutVal> references)
    {
        // Returns null when the template or the first reference has no value, or when the list is
        // empty. Both fComplexObject and references must be non-null.
        if (!fComplexObject.hasValue() ||
            references.size() == 0 ||
            !references.get(0).hasValue())
        {
            return null;
        }

        try
        {
            IOutVal reference = references.get(0);
            // A Map reference is read through displayValue and any other value through toString;
            // either way the result must be JSON text.
            String json = reference.value() instanceof Map
                ? reference.displayValue() : reference.value().toString();

            if (fComplexObject.value() instanceof ComplexObject)
            {
                ComplexObject complexObject = (ComplexObject) fComplexObject.value();
                return ComplexObjectSerializer.fromJson(json, complexObject.getType()).getComplexObject();
            }
            else if (fComplexObject.value() instanceof ComplexObjectCollection)
            {
                ComplexObjectCollection collection = (ComplexObjectCollection) fComplexObject.value();
                ComplexObjectType type = collection.getElementType();
                JSONArray jsonArray = new JSONArray(json);
                // Only indices present in the JSON array are overwritten. For example, a
                // collection of 3 with a 2-element array keeps its element 2.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    collection.setValue(i, ComplexObjectSerializer.fromJson(
                        jsonArray.getJSONObject(i).toString(), type).getComplexObject());
                }
                return collection;
            }
        }
        catch (IOException|JSONException e)
        {
            // A parse failure is printed and ends in null, although elements already written to
            // the collection remain. A template of any other type also ends in null.
            e.printStackTrace();
        }
        return null;
    }
}
