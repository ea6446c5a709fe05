package com.draritra.process_flow.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draritra.process_flow.exception.OpException;

import org.junit.Test;

/**
 * The item path rules the splitter rests on: XML paths split at the last step into base and
 * record filter, JSON paths start at the root, and paths the transformer cannot split on are
 * refused with a message naming the rule.
 */
public class SplitterPathTest {

    @Test
    public void splitsValidPaths() throws OpException {
        SplitterPath xml = SplitterPath.create("XML", "/root/items/item");
        assertEquals("/root/items", xml.getBase());
        assertEquals("item", xml.getFilter());
        assertEquals("$.*", SplitterPath.create("JSON", "$").getBase());
        assertEquals("$.a.b", SplitterPath.create("JSON", "$.a.b").getBase());
    }

    @Test
    public void refusesPathsItCannotSplitOn() {
        refuses("XML", " ", "Path cannot be empty");
        refuses("XML", "/root/*", "Path cannot contain wildcards.");
        refuses("XML", "root/item", "Path must start with /");
        refuses("XML", "/root/item[1]", "Path cannot contain brackets.");
        refuses("XML", "/root/item/", "Path cannot end with /: /root/item/");
        refuses("XML", "/items", "Path must point to element: /items");
        refuses("XML", "/root/it em", "Invalid input path");
        refuses("XML", "/root//item", "Path cannot contain relative paths.");
        refuses("JSON", "items", "Path must start with $");
        refuses("JSON", "$.items.*", "Path cannot contain wildcards.");
        refuses("JSON", "$.items.", "Path cannot end with .: $.items.");
    }

    private static void refuses(String type, String path, String message) {
        try {
            SplitterPath.create(type, path);
            fail(path);
        } catch (OpException e) {
            assertTrue(path + ": " + e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
