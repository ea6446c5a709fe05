/*
 * Holds per-run settings: the reporting mode, the op removal flag, the initiating user id and the
 * run-as mode. It converts them to and from JSON or a map. Jackson builds it through the
 * constructor that takes the nested RunAs enum, which is mapped onto the engine-level RunAs.
 * Package code can pass the engine RunAs directly through the second constructor. JSON uses
 * MapperFactory's reader and writer, while map conversion uses a separate mapper set to ignore
 * unknown properties and empty beans.
 */
package com.draritra.process_flow.engine;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.draritra.process_flow.engine.serialization.MapperFactory;
import com.draritra.process_flow.exception.ProcessAutomationException;

import java.io.IOException;
import java.util.Map;

@Deprecated
public final class ExecutionSettings {

  /**
   * Used only by fromMap. Because of the settings below, extra keys in the map are ignored and
   * empty beans don't fail serialization.
   */
  private static final ObjectMapper OBJECT_MAPPER = MapperFactory.getMapperCopy();
  static {
      OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
      OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public static enum RunAs {
    system,
    user;

    /**
     * An unknown or null name falls back to defaultValue, or to system when that is null.
     */
    public static RunAs from(String runAs, RunAs defaultValue) {
        try {
            // valueOf throws IllegalArgumentException on an unknown name and NullPointerException
            // on null. Both are caught, so from("admin", null) returns system.
            return RunAs.valueOf(runAs);
        } catch (IllegalArgumentException | NullPointerException e) {
            return (defaultValue != null) ? defaultValue : RunAs.system;
        }
    }
  }

  private final com.draritra.process_flow.engine.RunAs fRunAs;
  private final Reporting fReporting;
  private final Boolean fOpRemovalEnabled;
  private final String fInitiatedByUserID;

  @JsonCreator
  ExecutionSettings(
      @JsonProperty("reporting") Reporting reporting,
      @JsonProperty("opRemoval") Boolean opRemovalEnabled,
      @JsonProperty("userId") String initiatedByUserID,
      @JsonProperty("runAs") RunAs runAs) {
      fReporting = reporting;
      fOpRemovalEnabled = opRemovalEnabled;
      fInitiatedByUserID = initiatedByUserID;
      // Only user maps to user; null and system both become the engine system value, so fRunAs is
      // never null on this path.
      fRunAs = (runAs == RunAs.user) ? com.draritra.process_flow.engine.RunAs.user : com.draritra.process_flow.engine.RunAs.system;
  }

  /**
   * Keeps the engine RunAs as given, so a null stays null; getDefaultExecutionSettings uses this
   * constructor.
   */
  ExecutionSettings(
      @JsonProperty("reporting") Reporting reporting,
      @JsonProperty("opRemoval") Boolean opRemovalEnabled,
      @JsonProperty("userId") String initiatedByUserID,
      @JsonProperty("runAs") com.draritra.process_flow.engine.RunAs runAs) {
      fReporting = reporting;
      fOpRemovalEnabled = opRemovalEnabled;
      fInitiatedByUserID = initiatedByUserID;
      fRunAs = runAs;
  }

  @JsonProperty("reporting")
  public Reporting getReporting() {
      return fReporting;
  }

  @JsonProperty("opRemoval")
  public Boolean isOpRemovalEnabled() {
      return fOpRemovalEnabled;
  }

  @JsonProperty("userId")
  public String getInitiatedByUserID() {
      return fInitiatedByUserID;
  }

  @JsonProperty("runAs")
  public com.draritra.process_flow.engine.RunAs getRunAs() {
      return fRunAs;
  }

  /**
   * A serialization failure is rethrown unchecked as ProcessAutomationException.
   */
  public String toJSON() {
      try {
          return MapperFactory.getWriter().writeValueAsString(this);
      } catch (JsonProcessingException e) {
          throw new ProcessAutomationException("Unable to serialize execution settings to JSON", e);
      }
  }

  public static ExecutionSettings fromJSON(String json) {
    // Null and empty strings are rejected before parsing; a whitespace-only string passes this
    // check and goes on to the reader.
    if (json == null || json.isEmpty()) {
        throw new ProcessAutomationException("Unable to deserialize null or blank execution settings JSON");
      }

      try {
        return MapperFactory.getReader(ExecutionSettings.class).readValue(json);
      } catch (IOException e) {
        throw new ProcessAutomationException("Unable to deserialize execution settings JSON", e);
      }
  }

  public static ExecutionSettings fromMap(Map<String, Object> map) {
      if (null == map) {
          throw new ProcessAutomationException("Unable to convert null execution settings map");
      }

      // Map keys match the JSON property names, such as runAs and userId. A conversion failure
      // surfaces as Jackson's IllegalArgumentException, not as a ProcessAutomationException.
      return OBJECT_MAPPER.convertValue(map, ExecutionSettings.class);
  }

  /**
   * Defaults: reporting ON, op removal off, user id "system", and engine RunAs system.
   */
  public static ExecutionSettings getDefaultExecutionSettings() {
     return new ExecutionSettings(Reporting.ON,
        false,
        "system",
        com.draritra.process_flow.engine.RunAs.system);
  }

  @Override
  public String toString() {
    // The run-as mode is not included in this text.
    return "ExecutionSettings [fReporting=" + fReporting + ", fOpRemovalEnabled="
        + fOpRemovalEnabled + ", fInitiatedByUserID=" + fInitiatedByUserID + "]";
  }

}
