package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.val.IOutVal;

/**
 * Builder interface to make it easy to create do...until loops.
 */
public interface IDoUntil<T extends IComponent> {

    /**
     * Name of the per-iteration block that DoUntil creates.
     */
    String ITEM_BLOCK = "item";

    /**
     * Options must be set before until or times, which build the loop at once.
     */
    IDoUntil<T> withCountVal(String name);

    IDoUntil<T> withLimit(int limit);

    IBlockBuilder<T> until(IOutVal exitCondition);

    IBlockBuilder<T> times(int count);

}
