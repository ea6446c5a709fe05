/*
 * Holds an immutable description of where an outbound integration call came from: the integration
 * operation, request type, caller and application scopes, and the calling artifact with its type,
 * table and calling source. The constructor is private, so instances come only from the nested
 * Builder. Its chained setters fill the builder's own fields, and build copies them into this
 * object's final fields. Any field never set stays null. The type is the argument of one of the
 * collect methods on the usage metrics tracker.
 */
package com.draritra.process_flow.outbound_tracking;

public class OutboundUsageAnalyticsSource {

    private final String fIntegrationOpID;
    private final String fRequestType;
    private final String fCallerScopeSysID;
    private final String fAppScopeSysID;
    private final String fArtifactSysID;
    private final String fArtifactType;
    private final String fArtifactTable;
    private final String fCallingSource;

    /**
     * Copies each builder field once, here, so later calls on the same builder do not change an
     * instance already built; one builder can therefore produce several sources.
     */
    private OutboundUsageAnalyticsSource(Builder builder) {
        this.fIntegrationOpID = builder.fIntegrationOpID;
        this.fArtifactSysID = builder.fArtifactSysID;
        this.fArtifactType = builder.fArtifactType;
        this.fArtifactTable = builder.fArtifactTable;
        this.fRequestType = builder.fRequestType;
        this.fCallerScopeSysID = builder.fCallerScopeSysID;
        this.fAppScopeSysID = builder.fAppScopeSysID;
        this.fCallingSource = builder.fCallingSource;
    }

    public String integrationOpID() {
        return fIntegrationOpID;
    }

    public String requestType() {
        return fRequestType;
    }

    public String callerScopeSysID() {
        return fCallerScopeSysID;
    }

    /**
     * Returns the value given to withAppScope.
     */
    public String appScope() {
        return fAppScopeSysID;
    }

    /**
     * Returns the value given to calledFromArtifact.
     */
    public String callingArtifactSysID() {
        return fArtifactSysID;
    }

    public String callingArtifactType() {
        return fArtifactType;
    }

    public String callingArtifactTable() {
        return fArtifactTable;
    }

    public String callingSource() {
        return fCallingSource;
    }

    /**
     * Mutable and unsynchronized; each setter stores its argument as given, null included, and
     * returns the same builder, so calls can be chained in any order before build.
     */
    public static class Builder {
        private String fIntegrationOpID;
        private String fRequestType;
        private String fAppScopeSysID;
        private String fCallerScopeSysID;
        private String fArtifactSysID;
        private String fArtifactType;
        private String fArtifactTable;
        private String fCallingSource;

        public Builder integrationOpID(String integrationOpID) {
            this.fIntegrationOpID = integrationOpID;
            return this;
        }

        public Builder withRequestType(String requestType) {
            this.fRequestType = requestType;
            return this;
        }

        public Builder withAppScope(String appScopeSysID) {
            this.fAppScopeSysID = appScopeSysID;
            return this;
        }

        public Builder calledFromScope(String callerScopeSysID) {
            this.fCallerScopeSysID = callerScopeSysID;
            return this;
        }

        public Builder calledFromArtifact(String artifactSysID) {
            this.fArtifactSysID = artifactSysID;
            return this;
        }

        public Builder withArtifactType(String artifactType) {
            this.fArtifactType = artifactType;
            return this;
        }

        public Builder withArtifactTable(String artifactTable) {
            this.fArtifactTable = artifactTable;
            return this;
        }

        public Builder withCallingSource(String callingSource) {
            this.fCallingSource = callingSource;
            return this;
        }

        /**
         * Each call creates a new source from the builder's current fields; nothing is validated,
         * so unset values come through as null.
         */
        public OutboundUsageAnalyticsSource build() {
            return new OutboundUsageAnalyticsSource(this);
        }

    }
}
