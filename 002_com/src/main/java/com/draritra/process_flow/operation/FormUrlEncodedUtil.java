package com.draritra.process_flow.operation;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Builds an application/x-www-form-urlencoded body from a map of names to values, or from the
 * same map written as a JSON object.
 */
public class FormUrlEncodedUtil {

	/**
	 * Null gives an empty body. Names and values are encoded as UTF-8, in the map's order, e.g.
	 * {"a":"1","b":"x y"} gives "a=1&amp;b=x+y".
	 */
	public static String getStringFormUrlEncoded(Object formData) throws HttpOperationException {
		if (formData == null) {
			return "";
		}
		Map<?, ?> fields;
		if (formData instanceof Map) {
			fields = (Map<?, ?>) formData;
		} else {
			try {
				fields = JSONUtil.parseJsonToMap(formData.toString()).orElse(Collections.emptyMap());
			} catch (IOException e) {
				throw new HttpOperationException(e.getMessage());
			}
		}
		StringJoiner body = new StringJoiner("&");
		fields.forEach((name, value) -> body.add(encode(name) + "=" + encode(value)));
		return body.toString();
	}

	private static String encode(Object text) {
		return URLEncoder.encode(text == null ? "" : text.toString(), StandardCharsets.UTF_8);
	}
}
