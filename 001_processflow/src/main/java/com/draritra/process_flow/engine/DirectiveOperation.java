/*
 * Copies each input to the output of the same name, and lets the start and end times be set on its
 * op data.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.val.InVal;

public class DirectiveOperation extends Operation {

  protected DirectiveOperation(
      OpDatum opData, IExecutionContext processEngine) {
          super(opData, processEngine);
  }
  /*
   * Forwards the input values to output values
   * For when a Logic Block is turned into a Directive via substitution
   */
  @Override
  public void run() throws OpException {

      this.inputs()
          .forEach((name, inVal) -> {
              if (this.output(name) != null) {
                  // String inputs are copied by raw value and other inputs by resolved value; an
                  // input with no output of that name is skipped.
                  if (inVal.value() != null && inVal.value() instanceof String) {
                      this.output(name).value(inVal.rawValue());
                  } else {
                      this.output(name).value(inVal.value());
                  }
              }
          });
  }

  public void startTime(String startTime) {
    super.opData().startTime(startTime);
  }

  public void endTime(String endTime) {
    super.opData().endTime(endTime);
  }
}
