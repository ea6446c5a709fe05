/*
 * Equality test between the wrapped value and a fixed comparand, with blank strings treated like
 * null. It returns null when the value is unset.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.IPFGlideElement;
import com.draritra.process_flow.val.SimpleType;

public class Equals extends ValTransform {
	@JsonProperty("equalTo")
	private Object fEqualTo;
	
	@JsonCreator
	public Equals (
		@JsonProperty("outVal") IOutVal outVal,
		@JsonProperty("equalTo") Object equalTo
	) {
		super(outVal);
		fEqualTo = equalTo;
	}
	
	@Override
	public Object value() {
		if(!outVal().hasValue()) {
			return null;
		}

		Object outValue = null;
		// For a REFERENCE hint with a String comparand, the display text is compared instead of
		// the stored value.
		if ((SimpleType.REFERENCE).equals(outVal().hint())&&fEqualTo != null && fEqualTo instanceof String) {
			outValue = outVal().displayValue();
		} else {
			outValue = outVal().value();
		}
		
		// if the value is a null one or empty string
		if(outValue == null) {
			// For example, a null value matches a null, "" or "  " comparand, and nothing else.
			return fEqualTo == null || String.class.isInstance(fEqualTo) && fEqualTo.toString().trim().isEmpty();
		}

		// if the compareTo param of the function is an empty string
		if(fEqualTo != null && String.class.isInstance(fEqualTo) && fEqualTo.toString().trim().isEmpty()) {
			String leftOperandStr = outVal().value().toString();
			leftOperandStr = (leftOperandStr == null || leftOperandStr.equals("null")) ? "": leftOperandStr.trim();
			return fEqualTo.toString().trim().equals(leftOperandStr);
		}
		
		Object comparand = fEqualTo;
		
		if(fEqualTo instanceof IPFGlideElement) {
			comparand = ((IPFGlideElement) fEqualTo).getValue();
		}
		
		// Numbers are compared through PFComparator, because Object.equals fails across Number
		// classes such as Integer and Double. Any exception from the comparator counts as not
		// equal.
		if(outValue instanceof Number) {
			try {
				return PFComparator.compareNumbers(outVal().value(), comparand) == 0;
			} catch(Exception e) {
				return false;
			}
		}
		
		return outValue.equals(comparand);
	}
}
