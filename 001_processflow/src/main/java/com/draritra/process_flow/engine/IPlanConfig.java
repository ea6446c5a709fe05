/*
 * Plan-level run-as and reporting choices; DEFAULT runs as system with reporting ON.
 */
package com.draritra.process_flow.engine;

public interface IPlanConfig {

  IPlanConfig DEFAULT = new IPlanConfig() {
      @Override
      public RunAs runAs() {
          return RunAs.system;
      }
      @Override
      public Reporting reporting() {
          return Reporting.ON;
      }  
  };

  RunAs runAs();

  Reporting reporting();
}
