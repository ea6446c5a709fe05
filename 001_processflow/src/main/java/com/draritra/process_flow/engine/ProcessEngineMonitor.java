/*
 * Carries a cancellation flag and reason that the engine checks after each operation; cancel sets
 * the flag and stores the reason, turning null into an empty string.
 */
package com.draritra.process_flow.engine;

public class ProcessEngineMonitor {

  private boolean fCancelled = false;

  private String fReason;

  public ProcessEngineMonitor() {
    this("");
  }

  public ProcessEngineMonitor(String reason) {
    fReason = reason;
  }

  public void cancel() {
    cancel("");
  }

  public void cancel(String reason) {
    fCancelled = true;
    fReason = reason == null ? "" : reason;
  }

  public boolean isCancelled() {
    return fCancelled;
  }

  public String getReason() {
    return fReason;
  }
}
