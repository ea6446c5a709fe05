/*
 * An immutable record of four strings (request type, spoke ID, plugin ID, caller scope ID) that is
 * filled in through its nested Builder. Each builder setter overwrites one field and returns the
 * same builder, so calls can be chained in any order. build() then copies whatever has been set
 * into a new instance, and any field that was never set stays null.
 */
package com.draritra.process_flow.feature_tracking;

public class FeatureUsageAnalyticsSource {
    private final String fRequestType;
    private final String fSpokeId;
    private final String fPluginId;
    private final String fCallerScopeId;

    /**
     * The builder's values are copied into final fields at this point, so changing the builder
     * later does not alter an instance that has already been built.
     */
    private FeatureUsageAnalyticsSource(Builder builder) {
        fPluginId = builder.fPluginId;
        fSpokeId = builder.fSpokeId;
        fRequestType = builder.fRequestType;
        fCallerScopeId = builder.fCallerScopeId;
    }

    public String requestType() {
        return fRequestType;
    }
    public String getSpokeID() {
        return fSpokeId;
    }
    public String getPluginId() { return  fPluginId; }
    public String getCallerScopeID() { return fCallerScopeId; }

    public static class Builder {
        private String fRequestType;
        private String fSpokeId;
        private String fPluginId;
        private String fCallerScopeId;

        public Builder withSpokeID(String aValue) {
            this.fSpokeId = aValue;
            return this;
        }

        public Builder withRequestType(String requestType) {
            this.fRequestType = requestType;
            return this;
        }

        public Builder withPluginId(String pluginId) {
            this.fPluginId = pluginId;
            return this;
        }

        public Builder withCallerScopeID(String callerScopeId) {
            this.fCallerScopeId = callerScopeId;
            return this;
        }

        /**
         * This can be called more than once. Each call produces an independent instance that holds
         * the builder's values as they are at that moment.
         */
        public FeatureUsageAnalyticsSource build() {
            return new FeatureUsageAnalyticsSource(this);
        }
    }
}
