/*
 * Holds the environment an engine tree runs in, fixed at construction, plus a next environment
 * that any sharing engine may set; null means no change has been requested.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.environment.PAEnvironment;

public class ProcessEngineEnvironmentState {

  private final PAEnvironment fCurrentEnvironment;
  private PAEnvironment fNextEnvironment;

  public ProcessEngineEnvironmentState(PAEnvironment fCurrentEnvironment) {
    this.fCurrentEnvironment = fCurrentEnvironment;
  }

  PAEnvironment getCurrentEnvironment() {
    return fCurrentEnvironment;
  }

  PAEnvironment getNextEnvironment() {
    return fNextEnvironment;
  }

  void setNextEnvironment(PAEnvironment nextEnvironment) {
    this.fNextEnvironment = nextEnvironment;
  }
}
