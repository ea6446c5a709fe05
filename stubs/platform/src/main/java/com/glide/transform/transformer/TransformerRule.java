// Stand-in for the platform's transformer rule (com.glide.transform.transformer): a symbol and the
// path it is read from.
package com.glide.transform.transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule: a name (out-of-band variable, or complex-object path) and a path expression (JSON path
 * or XPath). Complex-node rules hold the rules nested in them.
 */
public class TransformerRule {

    /** What a rule extracts. */
    enum Kind {
        VALUE,
        COMPLEX_NODE,
        COMPLEX_NODE_ARRAY
    }

    private final String fName;
    private final String fExpression;
    private final Kind fKind;
    private final List<TransformerRule> fChildren = new ArrayList<>();

    TransformerRule(String name, String expression, Kind kind) {
        fName = name;
        fExpression = expression;
        fKind = kind;
    }

    public static TransformerRule createRule(String name, String expression) {
        return new TransformerRule(name, expression, Kind.VALUE);
    }

    String getName() {
        return fName;
    }

    String getExpression() {
        return fExpression;
    }

    Kind getKind() {
        return fKind;
    }

    List<TransformerRule> getChildren() {
        return fChildren;
    }
}
