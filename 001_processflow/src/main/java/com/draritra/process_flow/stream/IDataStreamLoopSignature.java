/*
 * Names the inputs and output of the data stream loop step and exposes them as typed accessors
 * over the inherited lookups. COUNT serves as both input and output, so a step reads the running
 * count and writes the next one under the same name; ITEM has a constant only and is looked up by
 * name.
 */
package com.draritra.process_flow.stream;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

public interface IDataStreamLoopSignature extends IComponentSignature {

  @ValInfo(name = DATA_STREAM)
  default InVal dataStream() {
    return input(DATA_STREAM);
  }

  @ValInfo(name = PARENT)
  default InVal parentRoute() {
    return input(PARENT);
  }

  @ValInfo(name = COUNT)
  default OutVal countOut() {
    return output(COUNT);
  }

  @ValInfo(name = COUNT)
  default InVal countIn() {
    return input(COUNT);
  }

  String DATA_STREAM = "ds_data_stream";
  String PARENT = "parent";
  String COUNT = "ds_count";
  String ITEM = "ds_item";
}
