// Stand-in for the shared library's configuration parameter set (com.draritra.commons).
package com.draritra.commons;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text parameters handed to a remote command.
 */
public class ConfigParameters {

    private final Map<String, String> fParameters = new LinkedHashMap<>();

    /**
     * Sets the parameter; a later put of the same name replaces the value.
     */
    public void put(String name, String value) {
        fParameters.put(name, value);
    }
}
