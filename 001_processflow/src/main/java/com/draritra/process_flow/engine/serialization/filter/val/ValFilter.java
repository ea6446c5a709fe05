package com.draritra.process_flow.engine.serialization.filter.val;

import com.draritra.process_flow.engine.serialization.filter.FieldFilter;
import com.draritra.process_flow.val.Val;

/**
 * VALs contain a parametrized value that can be accessed via val.value()
 * 
 * We allow serialization Filtering of both the "displayValue" as well as the 
 * "value" of a val
 */
public interface ValFilter extends FieldFilter<Val>{

}
