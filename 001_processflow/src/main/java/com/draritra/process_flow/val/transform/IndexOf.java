/*
 * Gives the position of the first match of the given item's text within the wrapped value. For an
 * Iterable stored value it is the index of the first element whose text contains the item;
 * otherwise it is the character index within the value's text. It returns -1 when there is no
 * match, and null when the value is unset or the item is null.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

public class IndexOf extends ValTransform {
	@JsonProperty("contains")
	private Object fContains;

	@JsonCreator
	public IndexOf(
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
		if(outVal().value() == null) return -1;

		// Checks rawValue() so that a stored list is searched element by element. For example,
		// ["ab","cd"] searched for "c" gives 1, while the string "hello" searched for "l" gives 2.
		if(outVal().rawValue() instanceof Iterable) {
			int i = 0;
			for(Object item : (Iterable)outVal().rawValue()) {
				if(item != null && item.toString().contains(fContains.toString())) return i;
				i++;
			}
			return -1;
		} else {
			return outVal().value().toString().indexOf(fContains.toString());
		}
	}
		
}
