// Stand-in for the platform's transformer rule list (com.glide.transform.transformer): the document
// type and the extract rules of a transformer.
package com.glide.transform.transformer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The document type a transformer works on and its extract rules (a tree: complex nodes hold the
 * rules nested in them, with paths relative to the node).
 */
public class TransformerRuleList {

    private final TransformerType fType;
    private final List<TransformerRule> fRules;

    private TransformerRuleList(TransformerType type, List<TransformerRule> rules) {
        fType = type;
        fRules = rules;
    }

    public static TransformerRuleList createList(TransformerType type, List<TransformerRule> rules) {
        return new TransformerRuleList(type, rules == null ? new ArrayList<>() : rules);
    }

    TransformerType getType() {
        return fType;
    }

    List<TransformerRule> getRules() {
        return fRules;
    }

    /**
     * Builds the rule tree: {@code extractComplexNode}/{@code extractComplexNodeAsArray} open a node
     * that takes the following rules until {@code endComplexNode}.
     */
    public static class Builder {

        private final TransformerType fType;
        private final List<TransformerRule> fRules = new ArrayList<>();
        private final Deque<List<TransformerRule>> fOpen = new ArrayDeque<>();

        private Builder(TransformerType type) {
            fType = type;
            fOpen.push(fRules);
        }

        public static Builder create(TransformerType type) {
            return new Builder(type);
        }

        /** Writes the text of the element at {@code path} to {@code symbol}. */
        public Builder extract(String symbol, String path) {
            fOpen.peek().add(new TransformerRule(symbol, path, TransformerRule.Kind.VALUE));
            return this;
        }

        /** Opens the object {@code symbol} at the first element at {@code path}. */
        public Builder extractComplexNode(String symbol, String path) {
            return open(new TransformerRule(symbol, path, TransformerRule.Kind.COMPLEX_NODE));
        }

        /** Opens one array element of {@code symbol} ({@code [*]}) per element at {@code path}. */
        public Builder extractComplexNodeAsArray(String symbol, String path) {
            return open(new TransformerRule(symbol, path, TransformerRule.Kind.COMPLEX_NODE_ARRAY));
        }

        public Builder endComplexNode() {
            if (fOpen.size() == 1) {
                throw new IllegalStateException("No complex node to end");
            }
            fOpen.pop();
            return this;
        }

        public TransformerRuleList build() {
            return new TransformerRuleList(fType, fRules);
        }

        private Builder open(TransformerRule rule) {
            fOpen.peek().add(rule);
            fOpen.push(rule.getChildren());
            return this;
        }
    }
}
