// Stand-in for the platform's string helpers (com.glide.util); only the checks and the encoding the flow operations call.
package com.glide.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Static string checks and URL encoding.
 */
public class StringUtil {

    /**
     * @return true for null, empty or blank text
     */
    public static boolean nil(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean notNil(String s) {
        return !nil(s);
    }

    /**
     * @return true for null, empty text or text made only of whitespace characters
     */
    public static boolean isWhiteSpace(String s) {
        return StringUtils.isBlank(s);
    }

    /**
     * @return true only for "true", ignoring case and surrounding blanks
     */
    public static boolean toBoolean(String s) {
        return s != null && Boolean.parseBoolean(s.trim());
    }

    /**
     * Form-encodes the text as UTF-8 (a space becomes "+"); null stays null.
     */
    public static String urlEncode(String s) {
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
