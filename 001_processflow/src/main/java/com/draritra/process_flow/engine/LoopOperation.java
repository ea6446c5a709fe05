/*
 * Runs one pass of a counted loop. It raises the count, then sends the parent /loop while the
 * condition holds and the count is below the limit. Otherwise it marks itself COMPLETE and sends
 * /exit.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.steps.ILoopSignature;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValMap;

public class LoopOperation extends Operation
    implements ILoopSignature {

  protected LoopOperation(
      OpDatum opData,
      IExecutionContext processEngine) {
      super(opData, processEngine);
  }

  @Override
  public void run() throws OpException {

    int i = (int) countIn().value();
    i++;
    countOut().value(Integer.valueOf(i));

    Boolean condition = (Boolean) condition().value();
    String parentRoute = (String)parentRoute().value();
    ProcessEngine pe = (ProcessEngine)executionContext();

    ValMap params = new ValMap();
    params.put("count", new InVal(Integer.valueOf(i)));
    params.put("condition", new InVal(condition));

    // Loop
    if (condition && i < ((Integer) this.limit().value()).intValue()) {
      pe.processMessage(Message.addressTo(parentRoute, "/loop"), params);
    } else {
      this.state(OpState.COMPLETE);
      pe.processMessage(Message.addressTo(parentRoute, "/exit"), params);
    }

  }
}
