/*
 * Checks NameValueGenerator on header metadata in different shapes, on malformed input, and on an
 * empty mandatory value. ITEM is one name/value item whose value and mandatory flag each test
 * fills in.
 */
package com.draritra.process_flow.operation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

public class NameValueGeneratorTest {

    private static final String ITEM = "{\"name\":\"h\",\"value\":\"%s\",\"attributes\":{\"mandatory\":%s}}";

    @Test
    public void headerShapesGiveTheSamePairs() throws IOException {
        // The item's quotes are escaped so the whole array can sit inside a JSON string. A
        // type/value wrapper whose value is that string gives the same pair as a plain object.
        String item = String.format(ITEM, "v", "false").replace("\"", "\\\"");
        assertEquals(Collections.singletonMap("h", "v"),
            NameValueGenerator.generateNameValuePairs("{\"type\":\"t\",\"value\":\"[" + item + "]\"}").get());
        assertEquals(Collections.singletonMap("h", "v"), NameValueGenerator.generateNameValuePairs("{\"h\":\"v\"}").get());
        // Blank metadata gives an empty map, while malformed JSON throws IOException.
        assertEquals(Collections.emptyMap(), NameValueGenerator.generateNameValuePairs(" ").get());
        try {
            NameValueGenerator.generateNameValuePairs("{");
            fail("malformed metadata");
        } catch (IOException expected) {
        }
    }

    @Test
    public void emptyMandatoryValueIsRefused() throws IOException {
        try {
            // Here value is a real array, not a string. A mandatory item with an empty value is
            // refused with a RuntimeException that names the field.
            NameValueGenerator.generatePayloadValues("{\"type\":\"t\",\"value\":[" + String.format(ITEM, "", "true") + "]}");
            fail("empty mandatory value");
        } catch (RuntimeException e) {
            assertEquals("Mandatory field \"h\" was empty", e.getMessage());
        }
    }
}
