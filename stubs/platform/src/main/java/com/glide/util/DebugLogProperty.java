// Stand-in for the platform's debug-log switches (com.glide.util); each switch is a JVM system property.
package com.glide.util;

/**
 * Switches for debug logging. A switch is on when the JVM system property named like the constant
 * (e.g. -DXMLPARSER_DEBUG_PROPERTY=true) is "true".
 */
public enum DebugLogProperty {
    XMLPARSER_DEBUG_PROPERTY
}
