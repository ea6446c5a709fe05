// Stand-in for the shared library's IPv4 address (com.draritra.commons.networks); parses dotted literals only.
package com.draritra.commons.networks;

import java.util.regex.Pattern;

/**
 * An IPv4 address given as a dotted literal such as 127.0.0.1.
 */
public class IPAddressV4 {

    private static final Pattern DOTTED = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private IPAddressV4() {
    }

    /**
     * @return the address for four dot-separated decimal parts of 0-255, else null (host names
     *         are not resolved)
     */
    public static IPAddressV4 get(String text) {
        if (text == null || !DOTTED.matcher(text).matches()) {
            return null;
        }
        for (String part : text.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return null;
            }
        }
        return new IPAddressV4();
    }
}
