// Stand-in for the platform's property lookup (com.glide.util); reads JVM system properties.
package com.glide.util;

/**
 * Static lookup of named properties in the JVM system properties.
 */
public class GlideProperties {

    /**
     * @return the system property parsed as a boolean ("true", any case), or the default when it
     *         is not set
     */
    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
