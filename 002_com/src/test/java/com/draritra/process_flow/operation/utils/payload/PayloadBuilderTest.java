/*
 * Checks JSONPayloadBuilder and XMLPayloadBuilder under the outer-structure and empty-structure
 * flags of PayloadConfiguration, and the XML naming rules. config chains both flags onto a
 * configuration of name/value pairs.
 */
package com.draritra.process_flow.operation.utils.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class PayloadBuilderTest {

    private static PayloadConfiguration config(Map<String, String> pairs, boolean outer, boolean emitEmpty) {
        return new PayloadConfiguration(pairs).includeOuterStructure(outer).emitEmptyStructure(emitEmpty);
    }

    @Test
    public void outerStructureAndEmptyStructureFlags() throws IOException {
        Map<String, String> one = Collections.singletonMap("a", "1");
        Map<String, String> none = Collections.emptyMap();
        // Without the outer structure, JSON gives bare members and XML gives bare elements.
        assertEquals("\"a\":\"1\"", new JSONPayloadBuilder(config(one, false, true)).createPayload());
        assertEquals("<a>1</a>", new XMLPayloadBuilder(config(one, false, true)).createPayload());
        // With the outer structure, an empty map gives {} or <xml/> when empty structures are
        // emitted, and an empty string when they are not, even with a parent node set.
        assertEquals("{}", new JSONPayloadBuilder(config(none, true, true)).createPayload());
        assertEquals("<xml/>", new XMLPayloadBuilder(config(none, true, true)).createPayload());
        assertEquals("", new JSONPayloadBuilder(config(none, true, false)).createPayload());
        assertEquals("", new XMLPayloadBuilder(config(none, true, false).withXMLParentNode("req")).createPayload());
    }

    @Test
    public void xmlNamesAreChecked() {
        // Each row holds a key, a namespace and the expected message. A key starting with a digit
        // and a namespace containing a colon are both refused with IOException.
        String[][] cases = {{"1a", null, "Invalid xml key '1a'"}, {"a", "n:s", "Invalid Namespace 'n:s'"}};
        for (String[] c : cases) {
            try {
                new XMLPayloadBuilder(config(Collections.singletonMap(c[0], "v"), true, false).withXMLNameSpace(c[1]))
                    .createPayload();
                fail(c[2]);
            } catch (IOException e) {
                assertEquals(c[2], e.getMessage());
            }
        }
    }
}
