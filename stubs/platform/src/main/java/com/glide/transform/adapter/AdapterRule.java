// Stand-in for the platform's adapter rule base class (com.glide.transform.adapter): a value
// transformation named by class and built with its configuration parameters.
package com.glide.transform.adapter;

import com.glide.transform.ConverterResult;

import java.util.Map;

/**
 * Base of the adapters a pill transformation runs. Subclasses declare a
 * {@code (String, String, Map)} constructor and turn one input value into a result.
 */
public abstract class AdapterRule {

    private final String fRuleType;

    /**
     * @param id         the rule's record id (null when built from a flow)
     * @param ruleType   the rule's type, the adapter class name
     * @param parameters the configuration parameters; subclasses keep what they need
     */
    protected AdapterRule(String id, String ruleType, Map<String, ?> parameters) {
        fRuleType = ruleType;
    }

    public abstract ConverterResult evaluate(Object value) throws Exception;

    public Object getRuleType() {
        return fRuleType;
    }
}
