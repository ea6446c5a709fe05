package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.engine.serialization.ValEvaluator;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.SimpleType;

import java.util.List;

/**
 * Represents a template for a calculated val
 */
public class StringValTemplate implements IValTemplate<String> {

    @JsonProperty("valTemplate")
    private String fStringTemplate;

    @JsonProperty("simpleType")
    private SimpleType fSimpleType;

    /**
     * With no type given, OPAQUE is used.
     */
    public StringValTemplate(String stringTemplate) {
        this.fStringTemplate = stringTemplate;
        this.fSimpleType = SimpleType.OPAQUE;
    }

    @JsonCreator
    public StringValTemplate(@JsonProperty("valTemplate") String stringTemplate, @JsonProperty("simpleType") SimpleType simpleType) {
        this.fStringTemplate = stringTemplate;
        this.fSimpleType = simpleType;
    }

    /**
     * @param references A list of IOutVals, type determined by the type of the InVal the result template will be fed into
     * @return an applied calculation
     */
    public String applyReferences(List<IOutVal> references) {
        // A non-empty template is evaluated against the references. An empty template instead
        // passes through the first reference's display value.
        if(!fStringTemplate.isEmpty()) {
            return ValEvaluator.evalTemplate(fStringTemplate, fSimpleType, references);
        } else {
            // Null when references is null or empty or the first has no value. Later references
            // are ignored.
            if (references != null && references.size() > 0) {
                if(references.get(0).hasValue()) {
                    return references.get(0).displayValue();
                }
            }

            return null;
        }
    }

}
