/*
 * Defines an action step typed by the data stream loop signature: it binds its parent input to the
 * given route and names DataStreamLoopOperation as the class that runs it.
 */
package com.draritra.process_flow.stream;

import com.draritra.process_flow.engine.DataStreamLoopOperation;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.val.OutVal;

/**
 * Action step for data stream loop action.
 */
public class DataStreamLoopStep extends ActionStep implements IDataStreamLoopSignature {
  public DataStreamLoopStep(String name, OutVal parentRoute) {
    super(name, new Signature(IDataStreamLoopSignature.class));
    parentRoute().value(parentRoute);
  }

  @Override
  protected String opClass() {
    return DataStreamLoopOperation.class.getCanonicalName();
  }
}
