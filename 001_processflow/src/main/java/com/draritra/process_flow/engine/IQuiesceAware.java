/*
 * Lets a component report whether it can quiesce; Status pairs that answer with a reason, which
 * defaults to "valid" for true and "error" for false.
 */
package com.draritra.process_flow.engine;

public interface IQuiesceAware {

  Status canQuiesce();

  class Status {
    private final boolean fStatus;
    private final String fReason;

    public Status(boolean status) {
      this(status, (status) ? "valid" : "error");
    }

    public Status(boolean status, String reason) {
      fStatus = status;
      fReason = reason;
    }

    public boolean getResult() {
      return fStatus;
    }

    public String getReason() {
      return fReason;
    }
  }
}
