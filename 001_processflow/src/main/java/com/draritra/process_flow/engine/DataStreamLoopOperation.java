/*
 * Advances a loop over a data stream by one record per run. It raises the count, asks the stream
 * runner for the next record, and sends the parent either /loop with that record or /exit once no
 * record comes back.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.stream.IDataStreamLoopSignature;
import com.draritra.process_flow.stream.IDataStreamRunner;
import com.draritra.process_flow.stream.Record;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValMap;

public class DataStreamLoopOperation extends Operation
    implements IDataStreamLoopSignature {

  protected DataStreamLoopOperation(
      OpDatum opData,
      IExecutionContext processEngine) {
      super(opData, processEngine);
  }

  @Override
  protected void run() throws OpException {
    IDataStreamRunner streamRunner = executionContext()
        .getInstance(IDataStreamRunner.class);
    try {
      Record record;
      ProcessEngine pe = (ProcessEngine)executionContext();

      int count = (int) countIn().value();
      count++;
      countOut().value(count);

      String parentRoute = (String)input("parent").value();

      ValMap params = new ValMap();
      // The params always carry the new count and the stream itself; ds_item and page_count are
      // added only when a record was read.
      params.put("ds_count", new InVal(count));
      params.put("ds_data_stream", new InVal(dataStream().value()));

      // A count of 1 marks the first pass, which is passed to the runner as true; a null record
      // ends the loop with the op marked COMPLETE.
      record = (Record) streamRunner.iterate(count == 1, dataStream().value(), executionContext());
      if(record != null) {
        params.put("ds_item", new InVal(record.getRecord()));
        params.put("page_count", new InVal(record.getPageIndex()));
        pe.processMessage(Message.addressTo(parentRoute, "/loop"), params);
      } else {
        this.state(OpState.COMPLETE);
        pe.processMessage(Message.addressTo(parentRoute, "/exit"), params);
      }
    } catch (Exception e) {
      this.state(OpState.ERROR);
      if (e instanceof OpException) {
        throw ((OpException) e);
      }
      throw new OpException("Failed to iterate on data stream: "  + e.getMessage(), e);
    }
  }
}
