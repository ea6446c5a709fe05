/*
 * Returns whether the wrapped value is greater than compareTo (or equal to it, when eq is set),
 * using PFComparator.compare. It returns null when the value is unset.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.val.IOutVal;

public class GreaterThan extends ValTransform {
	@JsonProperty("compareTo")
	private Object fCompareTo;
	
	@JsonProperty("eq")
	private boolean fOrEqualTo;

	@JsonCreator
    public GreaterThan(
		@JsonProperty("outVal") IOutVal outVal, 
		@JsonProperty("eq") boolean orEqualTo,
		@JsonProperty("compareTo") Object compareTo
	) {
        super(outVal);
		fOrEqualTo = orEqualTo;
		fCompareTo = compareTo;
    }
    
    @Override
    public Object value() {
        if(!outVal().hasValue()) return null;
        
		// With a null left value, only the "or equal" form with a null comparand gives true.
		if(outVal().value() == null) {
			return fOrEqualTo ? fCompareTo == null : false;
		}
		
		// A null comparand ranks below any non-null value.
		if(fCompareTo == null) return true;	
		
		int result = PFComparator.compare(outVal().value(), fCompareTo);
		return result > 0 || fOrEqualTo && result == 0;
    }
}
