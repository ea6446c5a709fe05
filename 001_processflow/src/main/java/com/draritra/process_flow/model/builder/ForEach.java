/*
 * Builds a forEach primitive in two calls. in() records the items source, and doThis() wraps the
 * body in a new block. That block holds a single ForEachStep configured with the items, item name
 * and index name, and is appended to the parent. in() must come before doThis(), because build
 * reads the stored items.
 */
package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.engine.steps.ForEachStep;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.val.IOutVal;

/**
 * Builder class to make forEach easy to create.
 */
public class ForEach<T extends IComponent> implements IForEach<T>, IForEach.IIn<T> {

    private String fUniqueName;
    private String fItemName;
    private String fIndexName;
    private IBlockBuilder<T> fParent;
    /**
     * Set only by in(), and read by build for both the block input and the step input.
     */
    private IOutVal fItems;

    public ForEach(String uniqueName, IBlockBuilder<T> parent, String itemName, String indexName) {
        this.fUniqueName = uniqueName;
        this.fParent = parent;
        this.fItemName = itemName;
        this.fIndexName = indexName;
    }

    @Override
    public IIn<T> in(IOutVal items) {
        this.fItems = items;
        return this;
    }

    @Override
    public IBlockBuilder<T> doThis(Block<T> doBlock) {
        fParent.andThen(build(doBlock));
        return fParent;
    }

    private Block<ActionStep> build(Block<T> doBlock) {
        // The wrapper is typed over ActionStep whatever T is, and takes its origin from the body
        // block.
        Block<ActionStep> forEach = new Block<>(fUniqueName, doBlock.originIdAndType());
        // The items are also exposed as the wrapper's own input.
        forEach.addInput("items").value(fItems);

        ForEachStep itemIterator = new ForEachStep("itemIterator", doBlock);
        itemIterator.input("items").value(fItems);
        itemIterator.input("itemName").value(fItemName);
        itemIterator.input("indexName").value(fIndexName);

        forEach.starts().andThen(itemIterator).ends();

        return forEach;
    }

}
