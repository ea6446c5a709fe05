// Stand-in for the platform's system property (com.glide.util); the value is read from the JVM system properties.
package com.glide.util;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A named property: the JVM system property of that name, else the default. Each read looks the
 * property up again.
 */
public class GlideProperty {

    private final String fName;
    private final String fDefault;

    public GlideProperty(String name, String defaultValue) {
        fName = name;
        fDefault = defaultValue;
    }

    public GlideProperty(String name, int defaultValue) {
        this(name, String.valueOf(defaultValue));
    }

    public GlideProperty(String name, boolean defaultValue) {
        this(name, String.valueOf(defaultValue));
    }

    public String getValue() {
        return System.getProperty(fName, fDefault);
    }

    /**
     * A value that is not an integer gives the default's integer value (0 if the default is not
     * one either).
     */
    public int getInt() {
        return NumberUtils.toInt(System.getProperty(fName), NumberUtils.toInt(fDefault));
    }

    public boolean isTrue() {
        return Boolean.parseBoolean(getValue());
    }

    /**
     * @return the value, as getValue()
     */
    @Override
    public String toString() {
        return getValue();
    }
}
