/*
 * Fluent contract for assembling a block. starts() and ends() bracket a sequence, andThen and
 * waitsFor chain components, and the control-flow methods return sub-builders that hand this
 * builder back when finished. fromInput and result link values: fromInput exposes a block input as
 * a readable value, and result gives the output slot to bind.
 */
package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.model.OriginIdAndType;
import com.draritra.process_flow.model.stages.Stage;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

public interface IBlockBuilder<T extends IComponent> {

    IBlockBuilder<T> starts();

    IBlockBuilder<T> andThen(IComponent component);

    IBlockBuilder<T> waitsFor(Message message);

    IBlockBuilder<T> ends();

    IBlockBuilder<T> exit(IOutVal exitCondition);

    IBlockBuilder<T> ifThen(IOutVal condition, Block<T> thenBlock, Block<T> elseBlock);

    IBlockBuilder<T> ifThen(IOutVal condition, T thenComponent, T elseComponent);

    /**
     * The returned chain finishes with endIf, which returns this builder.
     */
    IIfThis<T> ifThis(IOutVal condition);

    IForEach<T> forEach(String itemName);

    IForEach<T> forEach(String itemName, String indexName);

    IBlockBuilder<T> forEach(String uniqueName, IOutVal items, Block<T> doBlock);

    /**
     * The returned builder appends the loop only when until or times is called.
     */
    IDoUntil<T> doThis(T component);

    IDoUntil<T> doThis(Block<T> block);

    IBlockBuilder<T> doUntil(Block<T> body, IOutVal exitCondition, Integer limit);

    /**
     * Blocks added to the branch are appended as one concurrent block on join.
     */
    IBranch<T> branch(String uniqueName);

    IBranch<T> branch(OriginIdAndType originIdAndType);

    IBlockBuilder<T> consumeDataStream(Block<T> body, String itemName, IOutVal stream, String indexName);

    OutVal fromInput(String name);

    /**
     * Callers set the value on the returned slot to decide what the block outputs under that name.
     */
    InVal result(String name);

    IBlockBuilder<T> stageStart(Stage stage);

    IBlockBuilder<T> stageError(String name);

    OriginIdAndType originIdAndType();

}
