package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.IComplexValue;
import com.draritra.process_flow.val.OutVal;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 *
 * An IOutVal transformer that uses dot notation strings to walk into a Complex Object outVal type and pull out 
 * values at any level. The values are pulled out as raw objects (not as a complex object type).
 * 
 * Dot notation examples:
 * 		orders.foo.bar 		-> CO Object "orders", primitive property "foo", primitive property "bar" of object "foo"
 * 		orders[1].foo 		-> Co Object Collection "orders", ComplexObject property at index "1", primitive property "foo"
 * 		orders[1][2].foo 	-> Co Object Collection "orders", Collection property at index "1", ComplexObject property at index "2", primitive property "foo"
 * 		orders.foo[1] 		-> Co Object Collection "orders", primitive property "foo", index "1" of the array foo
 * 
 * Null is returned when the wrapped value is not a Complex Object or no value is found for the mapping
 * 
 */
public class CODotWalker extends ValTransform
{
	@JsonProperty("mapping")
	private String fMapping;
	
	/**
	 * Set on the first lookup that finds a ComplexObject. The reference is weak, so this cache
	 * does not keep the object alive.
	 */
	private Reference<ComplexObject> fComplexObjectReference;

	public CODotWalker(@JsonProperty("outVal") OutVal outVal, @JsonProperty("mapping") String mapping)
	{
		super(outVal);
		fMapping = mapping;
	}
	
	@Override
	public Object value()
	{
		IComplexValue complexValue = getComplexValue();	
		// The found raw value is read through a fresh OutVal. A missing value gives null.
		return complexValue != null ? new OutVal(complexValue.getValue()).value() : null;
	}
	
	@Override
	public String displayValue()
	{
		IComplexValue complexValue = getComplexValue();
		return complexValue != null ? new OutVal(complexValue.getValue()).displayValue() : null;
	}

	private IComplexValue getComplexValue()
	{
		// The cached object is used only while it is still the wrapped value.
		if (fComplexObjectReference != null && fComplexObjectReference.get() == outVal().value())
		{
			ComplexObject complexObject = fComplexObjectReference.get();
			return complexObject != null ? complexObject.getValue(fMapping) : null;
		}
		if (outVal().value() == null) 
		{
			return null;
		}
		// Non-ComplexObject values are not cached, so they are checked again on every call.
		if (!ComplexObject.class.isAssignableFrom(outVal().value().getClass())) 
		{
			return null;
		}
		ComplexObject complexObject = ((ComplexObject)outVal().value());
		fComplexObjectReference = new WeakReference<>(complexObject);
		return complexObject.getValue(fMapping);
	}

}
