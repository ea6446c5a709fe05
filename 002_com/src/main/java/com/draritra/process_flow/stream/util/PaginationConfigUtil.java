package com.draritra.process_flow.stream.util;

import com.draritra.process_flow.operation.JSONUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PaginationConfigUtil
{
	// This is serialized JSON value that defines the variables used by pagination. The struct must be an array with each 
	// element a table with the following attributes:
	//		name - The name of the variable
	//		initial_value - The initial value the variable must have in the first iteration
	//		value_from - An optional value to specify how the variable gets its value. Can be 'response_body', 'response_header', or 'script'.
	//		extract_using - An optional value to specify the extraction method.
	//		extract_expression - An optional expression that defines how to extract the value. The value of this attribute is dependent on 'extract_using'. 
	public static final String NAME_KEY = "name";
	public static final String INITIAL_VALUE_KEY = "initial_value";
	public static final String VALUE_FROM_KEY = "value_from";
	public static final String EXTRACT_USING = "extract_using";
	public static final String EXTRACT_EXPERESSION = "extract_expression";
	
	/**
	 * Parses the JSON array described above into variables keyed by name. Attributes that are
	 * absent become null fields.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, PaginationVariable> parseConfig(String config) throws IOException
	{
		
		// A null parse result gives an empty map, never null.
		Map<String, PaginationVariable> ret = new HashMap<String, PaginationVariable>();
		List<Map<String, String>> variables = JSONUtil.parseJsonToListOfMap(config);
		if(variables != null)
		{
			for(Map<String, String> map : variables)
			{
				String name = map.get(NAME_KEY);
				PaginationVariable paginationVariable = new PaginationVariable(name, map.get(INITIAL_VALUE_KEY), map.get(VALUE_FROM_KEY), 
						map.get(EXTRACT_USING), map.get(EXTRACT_EXPERESSION));
				// Duplicate names keep the last entry. An entry without a name is stored under the
				// null key.
				ret.put(name, paginationVariable);
			}
		}
		return ret;
	}

}
