/*
 * Holds the adapter class name and parameter map that PillTransformation uses to build its adapter
 * rule. Jackson deserializes it through the nested Builder: the creator takes adapterClassName,
 * the parameter map is supplied separately, and build() copies both into a new instance.
 */
package com.draritra.process_flow.val.transform.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

@JsonDeserialize(builder = TransformationConfiguration.Builder.class)
public class TransformationConfiguration {

    /**
     * Stays null unless the builder was given a parameter map.
     */
    private Map<String, Object> fConfigParameter = null;
    private String fAdapterClassName;

    /**
     * Private, so instances come only from Builder.build().
     */
    private TransformationConfiguration() {
    }

    public String getAdapterClassName() {
        return fAdapterClassName;
    }

    /**
     * Returns the same map reference the builder held, not a copy.
     */
    public Map<String, Object> getConfigParameter() {
        return fConfigParameter;
    }



    public static class Builder {

        @JsonProperty("configParameter")
        private Map<String, Object> fConfigParameter = null;
        @JsonProperty("adapterClassName")
        private String fAdapterClassName;

        /**
         * The class name is the only creator argument; parameters are optional.
         */
        @JsonCreator
        public Builder(
            @JsonProperty("adapterClassName") String adapterClassName) {
            fAdapterClassName = adapterClassName;
        }

        /**
         * Replaces any earlier map and returns this so calls can be chained.
         */
        public TransformationConfiguration.Builder withParameter(@JsonProperty("configParameter") Map<String, Object> configParameter) {
            this.fConfigParameter = configParameter;
            return this;
        }


        /**
         * Each call makes a new instance, but all of them share the builder's map reference.
         */
        public TransformationConfiguration build() {

            TransformationConfiguration transformationConfiguration = new TransformationConfiguration();
            transformationConfiguration.fAdapterClassName = fAdapterClassName;
            transformationConfiguration.fConfigParameter = fConfigParameter;

            return transformationConfiguration;
        }
    }
}
