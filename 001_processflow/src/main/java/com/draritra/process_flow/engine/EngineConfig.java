/*
 * Holds engine settings built from JSON through the Jackson creator constructor: whether to remove
 * ops, the run-as user, where flows run, and the reporting mode.
 */
package com.draritra.process_flow.engine;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class EngineConfig {
  private Boolean fRemoveOps;
  private final String fRunAsUser;
  private final RunFlowIn fRunFlowIn;
  private final Reporting fReporting;

  @JsonCreator
  public EngineConfig(
      @JsonProperty("remove_ops") boolean removeOps,
      @JsonProperty("user") String runAsUser,
      @JsonProperty("run_flow_in") RunFlowIn runFlowIn,
      @JsonProperty("reporting") Reporting reporting
  ) {
      super();
      fRemoveOps = removeOps;
      fRunAsUser = runAsUser;
      fRunFlowIn = runFlowIn;
      // A missing reporting value falls back to ON; the other fields keep whatever was given,
      // including null.
      fReporting = (reporting == null) ? getReportingDefaultValue() : reporting;
  }

  /**
   * Defaults: ops are kept, the user is "system", flows run in background, and reporting is ON.
   */
  public EngineConfig() {
    this(false, RunAs.system.name(), RunFlowIn.background, getReportingDefaultValue());
  }

  private static Reporting getReportingDefaultValue() {
      return Reporting.ON;
  }

  @JsonProperty("remove_ops")
  public Boolean removeOps() {
    return fRemoveOps;
  }

  @JsonProperty("user")
  public String runAsUser() {
    return fRunAsUser;
  }

  @JsonProperty("reporting")
  public Reporting reporting() {
      return fReporting;
  }

  public RunFlowIn runFlowIn() {
    return fRunFlowIn;
  }
}
