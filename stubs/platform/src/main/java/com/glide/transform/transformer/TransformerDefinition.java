// Stand-in for the platform's transformer definition (com.glide.transform.transformer): what a
// transformer reads or writes and how.
package com.glide.transform.transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule list (document type and extract rules), record path, out-of-band rules, output format and
 * complex-object output strategy of a transformer.
 */
public class TransformerDefinition {

    private final TransformerRuleList fRuleList;
    private final String fRecordPath;
    private final List<TransformerRule> fOutOfBandRules;
    private final boolean fPrettyPrint;
    private final ComplexObjectOutputStrategy fOutputStrategy;

    private TransformerDefinition(TransformerRuleList ruleList, String recordPath, List<TransformerRule> outOfBandRules,
            boolean prettyPrint, ComplexObjectOutputStrategy outputStrategy) {
        fRuleList = ruleList;
        fRecordPath = recordPath;
        fOutOfBandRules = outOfBandRules;
        fPrettyPrint = prettyPrint;
        fOutputStrategy = outputStrategy;
    }

    public static TransformerDefinition createDefinition(TransformerRuleList ruleList, String recordPath,
            ComplexObjectOutputStrategy outputStrategy) {
        return new TransformerDefinition(ruleList, recordPath, new ArrayList<>(), false, outputStrategy);
    }

    TransformerType getType() {
        return fRuleList.getType();
    }

    List<TransformerRule> getRules() {
        return fRuleList.getRules();
    }

    /** @return the record path, or null for the document root */
    String getRecordPath() {
        return fRecordPath;
    }

    List<TransformerRule> getOutOfBandRules() {
        return fOutOfBandRules;
    }

    boolean isPrettyPrint() {
        return fPrettyPrint;
    }

    ComplexObjectOutputStrategy getOutputStrategy() {
        return fOutputStrategy;
    }

    /**
     * Builds a definition without an output strategy (record splitting, or complex object to
     * document).
     */
    public static class Builder {

        private final TransformerRuleList fRuleList;
        private String fRecordPath;
        private List<TransformerRule> fOutOfBandRules = new ArrayList<>();
        private boolean fPrettyPrint;

        private Builder(TransformerRuleList ruleList) {
            fRuleList = ruleList;
        }

        public static Builder create(TransformerRuleList ruleList) {
            return new Builder(ruleList);
        }

        /** @param recordPath JSON path or XPath of the records; null for the document root */
        public Builder withRecordPath(String recordPath) {
            fRecordPath = recordPath;
            return this;
        }

        public Builder withOutOfBandRules(List<TransformerRule> outOfBandRules) {
            fOutOfBandRules = new ArrayList<>(outOfBandRules);
            return this;
        }

        public Builder withPrettyPrintFormat() {
            fPrettyPrint = true;
            return this;
        }

        public TransformerDefinition build() {
            return new TransformerDefinition(fRuleList, fRecordPath, fOutOfBandRules, fPrettyPrint, null);
        }
    }
}
