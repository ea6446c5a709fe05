/*
 * Gathers blocks for parallel execution; join appends them and returns the parent builder.
 */
package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;

public interface IBranch<T extends IComponent> {

    IBranch<T> add(Block<T> block);

    IBlockBuilder<T> join();

}
