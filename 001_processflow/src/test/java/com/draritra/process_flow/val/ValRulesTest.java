/*
 * Checks how InVal and OutVal link together: a template over references, a live reference compared
 * with a copied value, and how ValMap wraps a plain map.
 */
package com.draritra.process_flow.val;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * How values are wired: references, templates and ValMap.
 */
public class ValRulesTest {

    @Test
    public void aTemplateIsReadyOnlyWhenAllItsReferencesAre() {
        OutVal a = new OutVal();
        OutVal b = new OutVal();
        InVal template = new InVal();
        // The template keeps references to a and b and has a value only once both do. A $ in a
        // value is inserted literally, and a later change to a shows up the next time the template
        // is read.
        template.value("{0}-{1}", a, b);
        assertFalse(template.hasValue());
        a.value("x");
        assertFalse(template.hasValue());
        b.value("$y");
        assertTrue(template.hasValue());
        assertEquals("x-$y", template.value());
        a.value("z");
        assertEquals("z-$y", template.value());
    }

    @Test
    public void aReferenceFollowsItsOutValWhileAValueIsCopied() {
        OutVal source = new OutVal("1");
        InVal reference = new InVal();
        // value(source) keeps a live link, while the constructor takes the value the source holds
        // at that moment, so only the reference sees 2.
        reference.value(source);
        InVal copy = new InVal(source);
        source.value("2");
        assertEquals("2", reference.value());
        assertEquals("1", copy.value());
    }

    @Test
    public void valMapWrapsPlainValuesAndKeepsInVals() {
        InVal kept = new InVal("k");
        Map<String, Object> values = new HashMap<>();
        values.put("a", 1);
        values.put("k", kept);
        // Plain entries are wrapped so that get returns a value object, while an InVal entry is
        // kept as the same instance. A null map gives an empty ValMap.
        ValMap map = ValMap.of(values);
        assertSame(kept, map.get("k"));
        assertEquals(1, map.get("a").value());
        assertTrue(ValMap.of(null).isEmpty());
    }
}
