/*
 * Pins down the transforms Equals, Coerce, ConditionalExpression, Contains and Substring, each
 * built over OutVal inputs and read through value(). The helper v wraps a literal, and ce builds
 * and evaluates a conditional expression in one call. Several cases show that a missing input
 * gives null rather than false.
 */
package com.draritra.process_flow.val.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.OutVal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules of the transforms that if, do-until and flow values are built from.
 */
public class TransformRulesTest {

    private static OutVal v(Object value) {
        return new OutVal(value);
    }

    /**
     * Evaluates at once; the parameters fill {0}, {1} and so on by position.
     */
    private static Object ce(String expression, IOutVal... parameters) {
        return new ConditionalExpression(expression, parameters).value();
    }

    @Test
    public void equalsTreatsNullAsEmptyAndComparesNumbersByValue() {
        // Null and blank text both equal the empty string. Numbers are equal when their values
        // match across int, long, double and numeric text, e.g. 3 and 3.0. An OutVal with no value
        // gives null.
        assertEquals(true, new Equals(v(null), "").value());
        assertEquals(true, new Equals(v(" "), "").value());
        assertEquals(false, new Equals(v("a"), "").value());
        assertEquals(true, new Equals(v(3), "3.0").value());
        assertEquals(true, new Equals(v(3L), 3.0).value());
        assertEquals(false, new Equals(v(3), "three").value());
        assertNull(new Equals(new OutVal(), 1).value());
    }

    @Test
    public void coerceConvertsToNumberBooleanDateAndDateTime() {
        // Coerce codes: N gives a number, with NaN for text that is not a number; B gives a
        // boolean, with Yes true and 0 false; DO gives a date from text like 2024-01-02; DT gives
        // a date-time from 2024-01-02 03:04:05. A partial date or an unknown code throws.
        assertEquals(Double.NaN, new Coerce(v("x"), "N").value());
        assertEquals(true, new Coerce(v("Yes"), "B").value());
        assertEquals(false, new Coerce(v("0"), "B").value());
        assertEquals(LocalDate.of(2024, 1, 2), new Coerce(v("2024-01-02"), "DO").value());
        assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5), new Coerce(v("2024-01-02 03:04:05"), "DT").value());
        assertThrows(ProcessAutomationException.class, () -> new Coerce(v("2024"), "DO").value());
        assertThrows(ProcessAutomationException.class, () -> new Coerce(v("x"), "Q").value());
    }

    @Test
    public void conditionalExpressionsJoinTermsWithAndOrAndBigOr() {
        OutVal s = v("hello world");
        OutVal n = v(10);
        // The text is hello world, so {0}=hello is false. A plain ^ ANDs that false term with the
        // next one, while after ^NQ or ^OR the true term that follows decides the result.
        assertEquals(false, ce("{0}=hello^{1}>=2", s, n));
        assertEquals(true, ce("{0}=hello^NQ{1}>=2", s, n));
        assertEquals(true, ce("{0}=hello^OR{1}<11", s, n));
        // LIKE and NOT LIKE test whether the text is contained.
        assertEquals(true, ce("{0}LIKEworld^{0}NOT LIKEmoon", s));
        // the type suffix compares "10" as a number, not as text
        assertEquals(true, ce("{0:N}>5", v("10")));
        // Compared as numbers 9 is below 10, although as text 9 sorts after 10.
        assertEquals(true, ce("{0:N}<{1:N}", v("9"), v("10")));
        // An input without a value leaves the whole expression without a value.
        assertFalse(new ConditionalExpression("{0}=a", new OutVal()).hasValue());
        // An unknown operator such as ? is rejected with InvalidProcessException.
        assertThrows(InvalidProcessException.class, () -> ce("{0}?a", s));
    }

    @Test
    public void containsAndSubstringHandleMissingValues() {
        // Contains gives null when either side is missing. Over a list it is true when an element
        // contains the text, and a null element does not stop the match. Substring of null gives
        // the empty string.
        assertNull(new Contains(new OutVal(), "ell").value());
        assertNull(new Contains(v("hello"), null).value());
        assertEquals(true, new Contains(v(Arrays.asList(null, "hello")), "ell").value());
        assertEquals("", new Substring(v(null), 1, 4).value());
    }
}
