/*
 * Fluent chain for conditionals. thenDo leads to IThen, which allows further elseIf branches that
 * each need their own thenDo, one elseDo, or endIf. Every path closes with endIf, returning the
 * block builder.
 */
package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.val.IOutVal;

/**
 * Builder interface to make it easy to create if...then manipulations.
 */
public interface IIfThis<T extends IComponent> {

    IThen<T> thenDo(Block<T> block);

    IThen<T> thenDo(T component);

    IBlockBuilder<T> endIf();

    interface IThen<T extends IComponent> {

        IElse<T> elseDo(Block<T> block);

        IElse<T> elseDo(T component);

        IElseIf<T> elseIf(IOutVal condition);

        IBlockBuilder<T> endIf();
    }

    /**
     * Has no endIf, so each elseIf must be followed by thenDo.
     */
    interface IElseIf<T extends IComponent> {

        IThen<T> thenDo(Block<T> block);

        IThen<T> thenDo(T component);

    }

    interface IElse<T extends IComponent> {

        IBlockBuilder<T> endIf();

    }
}
