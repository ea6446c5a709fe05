/*
 * Turns a body block into a loop over the items of a data stream. The constructor prepares an item
 * block with count, stream, item and page-count inputs. consume then wires an initializer step,
 * routes the item block through the body and an iteration step, and builds an outer block that
 * runs the initializer and waits for loop and exit messages before ending. The outer block is
 * appended to the parent builder, whose result consume returns.
 */
package com.draritra.process_flow.stream;

import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.model.builder.IBlockBuilder;
import com.draritra.process_flow.val.IOutVal;

/**
 * Processes each item of a data stream with a body block.
 * <br>
 * - Wraps around Data Stream Loop Step to cleanly define iterative logic for consuming a DataStream.
 */
public class DataStreamConsumer<T extends IComponent> {
  private String fUniqueName;

  private IBlockBuilder<T> fParent;

  private Block<T> fBodyBlock;

  private Block<T> fItem;

  public DataStreamConsumer(String uniqueName, IBlockBuilder<T> parent, Block<T> body) {
    fUniqueName = uniqueName;
    fBodyBlock = body;
    fParent = parent;

    // Carries per-item values; count is both an input and an output so the count produced by the
    // iteration step can be handed back as this block's result.
    fItem = new Block<T>("item", null);
    fItem.addInput(IDataStreamLoopSignature.COUNT);
    fItem.addOutput(IDataStreamLoopSignature.COUNT);
    fItem.addInput(IDataStreamLoopSignature.DATA_STREAM);
    fItem.addInput(IDataStreamLoopSignature.ITEM);
    fItem.addInput(IDataStreamConstants.PAGE_COUNT);
  }

  public IBlockBuilder<T> consume(IOutVal streamingProxy, String objName) {
    Block<T> dataStreamConsumer =
        new Block<T>(fUniqueName, fBodyBlock.originIdAndType());
    DataStreamLoopStep initializer =
        new DataStreamLoopStep("/initializer", dataStreamConsumer.route());
    // The count starts at 0 and the stream proxy is handed in once, both on the initializer step
    // that is routed to the new outer block.
    initializer.input(IDataStreamLoopSignature.COUNT).value(0);
    initializer.input(IDataStreamLoopSignature.DATA_STREAM).value(streamingProxy);

    // add looping transition
    Message loop = new Message("/loop", fItem);
    DataStreamLoopStep iteration =
        new DataStreamLoopStep(fBodyBlock.origin() + ".iteration", dataStreamConsumer.route());
    iteration.countIn().value(fItem.fromInput(IDataStreamLoopSignature.COUNT));
    iteration.dataStream().value(fItem.fromInput(IDataStreamLoopSignature.DATA_STREAM));

    // Adds the item input under the caller's object name only when the body does not already
    // declare it, so an existing input is reused instead of added twice.
    if (fBodyBlock.input(objName) == null) {
      fBodyBlock.addInput(objName);
    }
    fBodyBlock.input(objName).value(fItem.fromInput(IDataStreamLoopSignature.ITEM));
    // The body sees the item's incoming count, that is, the value before the iteration step
    // produces the next one.
    fBodyBlock.input(IDataStreamConstants.ITEM_COUNT).value(fItem.fromInput(IDataStreamLoopSignature.COUNT));
    fBodyBlock.input(IDataStreamConstants.PAGE_COUNT).value(fItem.fromInput(IDataStreamConstants.PAGE_COUNT));
    // For each item the body runs first and then the iteration step, whose count output becomes
    // the item block's count result.
    fItem.starts().andThen(fBodyBlock).andThen(iteration).ends();
    fItem.result(IDataStreamLoopSignature.COUNT).value(iteration.countOut());

    // add exit transition
    Message exitMessage = new Message("/exit");
    // The outer block runs the initializer, then waits for the "/loop" message that carries the
    // item block, then for "/exit", and only then ends.
    dataStreamConsumer.starts().andThen(initializer).waitsFor(loop).waitsFor(exitMessage).ends();

    return fParent.andThen(dataStreamConsumer);
  }
}
