package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.val.IOutVal;

/**
 * Builder interface to make it easy to create forEach primitives.
 */
public interface IForEach<T extends IComponent> {

    /**
     * The types force in before doThis, so the items are set before the loop is built.
     */
    IIn<T> in(IOutVal items);

    interface IIn<T extends IComponent> {
        IBlockBuilder<T> doThis(Block<T> doBlock);
    }

}
