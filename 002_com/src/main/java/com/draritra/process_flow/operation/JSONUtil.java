/*
 * Static Jackson helpers that convert between JSON text and maps, lists or arbitrary objects, all
 * sharing one ObjectMapper. Parsers treat a nil string as "no data" instead of failing. The
 * Optional variants return empty, while the list and string-map variants return null. Every read
 * or write failure is rethrown as an IOException with a fixed message and the original exception
 * as its cause.
 */
package com.draritra.process_flow.operation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.glide.util.StringUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JSONUtil {

    /**
     * Shared by every method here; its configuration is never changed after creation.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    
    /**
     * A nil string, or the JSON literal null, gives Optional.empty rather than an exception.
     */
    public static Optional<Map<String, String>> parseJsonToMap(String jsonString) throws IOException {        
		Map<String, String> jsonMap = null;

        if (StringUtil.notNil(jsonString)) {
        	 
			try {
				jsonMap = mapper.readValue(jsonString, new TypeReference<Map<String, String>>() {});
			} catch (IOException e) {
				throw new IOException("Error occured while parsing Json string to map", e);
			}

           
        }
        return Optional.ofNullable(jsonMap);
    }
    
    /**
     * Same contract, with the target type taken from the reference; for example, a
     * TypeReference<List<String>> on ["a","b"] gives Optional of [a, b].
     */
    public static <T> Optional<T> parseJsonToType(String jsonString, TypeReference<T> ref) throws IOException {        
		T jsonMap = null;

        if (StringUtil.notNil(jsonString)) {
        	 
			try {
				jsonMap = mapper.readValue(jsonString, ref);
			} catch (IOException e) {
				throw new IOException("Error occured while parsing Json string to map", e);
			}

           
        }
        return Optional.ofNullable(jsonMap);
    }
    
    /**
     * Example: {"Accept": ["a", "b"]} serializes to {"Accept":["a","b"]}.
     */
    public static String mapToJsonString(Map<String, Collection<String>> headers) throws IOException {
    	
    	try {
			return mapper.writeValueAsString(headers);
		} catch (IOException e) {
			throw new IOException("Unable to serialize Map object to json string",e);
		}
    }
    
    public static <T> String collectionToJsonString(Collection<T> data) throws IOException {
    	
    	try {
			return mapper.writeValueAsString(data);
		} catch (IOException e) {
			throw new IOException("Unable to serialize Map object to json string",e);
		}
    }
    
    /**
     * Accepts any object Jackson can serialize.
     */
    public static <T> String toJSONString(Object data) throws IOException {
    	
    	try {
			return mapper.writeValueAsString(data);
		} catch (IOException e) {
			throw new IOException("Unable to serialize Map object to json string",e);
		}
    }
    
    /**
     * Unlike the Optional variants, nil input returns null, so callers must null-check.
     */
    public static List<Map<String, String>> parseJsonToListOfMap(String jsonString) throws IOException {        
		List<Map<String, String>> jsonListMap = null;

        if (StringUtil.notNil(jsonString)) {
			try {
				jsonListMap = (List<Map<String, String>>) mapper.readValue(jsonString, new TypeReference<List<Map<String, String>>>() {});
			} catch (IOException e) {
				throw new IOException("Error occured while parsing Json string to list of multipart inputs", e);
			}

           
        }
        return jsonListMap;
    }

    /**
     * Same parse as parseJsonToMap, but returns a plain map, null on nil input.
     */
    public static Map<String, String> parseJsonToStringMap(String jsonString) throws IOException {
        Map<String, String> jsonMap = null;

        if (StringUtil.notNil(jsonString)) {

            try {
                jsonMap = mapper.readValue(jsonString, new TypeReference<Map<String, String>>() {});
            } catch (IOException e) {
                throw new IOException("Error occured while parsing Json string to map", e);
            }

        }
        return jsonMap;
    }
}
