/*
 * Boolean test that the wrapped value contains a given item, delegated to IndexOf. It returns null
 * when the value is unset or the item is null.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.SimpleType;

public class Contains extends ValTransform {
	@JsonProperty("contains")
	private Object fContains;
	
	@JsonCreator
	public Contains(
		@JsonProperty("outVal") IOutVal outVal, 
		@JsonProperty("contains") Object contains
	) {
		super(outVal);
		fContains = contains;
	}
	
	@Override
	public Object value() {
		if(!outVal().hasValue()) return null;
		if(fContains == null) return null;
		
		// A LIST-hinted value is rebuilt as an OutVal from its display string, so the search runs
		// over that text rather than over the list elements.
		IOutVal outVal = SimpleType.LIST.equals(outVal().hint()) ? new OutVal(outVal().displayValue()) : outVal();
		IndexOf indexOf = new IndexOf(outVal, fContains);
		// The cast is sound because IndexOf returns null only in the two cases already returned
		// above.
		return (int)indexOf.value() >= 0;
	}
}
