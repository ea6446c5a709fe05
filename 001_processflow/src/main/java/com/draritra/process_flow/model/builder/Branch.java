/*
 * Gathers blocks to run in parallel. On join, it wraps them in one concurrent block that opens
 * with starts(), chains each gathered block, closes with ends(), and appends the result to the
 * parent builder. The plan compiler treats a concurrent block's middle components as siblings that
 * depend on its first component, and makes its last component wait for each of them.
 */
package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.OriginIdAndType;

import java.util.HashSet;
import java.util.Set;

/**
 * Builder class to make branches easy to create.
 */
public class Branch<T extends IComponent> implements IBranch<T> {

    private String fUniqueName;
    private OriginIdAndType fOriginIdAndType;
    private IBlockBuilder<T> fParent;
    /**
     * A HashSet, so adding the same block twice keeps one copy, and chaining order in build is not
     * the order of add calls.
     */
    private Set<Block<T>> blocks;

    public Branch(String uniqueName, OriginIdAndType originIdAndType, IBlockBuilder<T> parent) {
        this.fUniqueName = uniqueName;
        this.fOriginIdAndType = originIdAndType;
        this.fParent = parent;
        blocks = new HashSet<>();
    }

    @Override
    public IBranch<T> add(Block<T> block) {
        blocks.add(block);
        return this;
    }

    @Override
    public IBlockBuilder<T> join() {
        // Returns the parent so the fluent chain continues after the branch.
        fParent.andThen(build());
        return fParent;
    }


    private Block<T> build() {
        Block<T> branchBlock = new Block<T>(fUniqueName, fOriginIdAndType);
        branchBlock.isConcurrent(true);
        branchBlock.starts();
        for (Block<T> block : blocks) {
            branchBlock.andThen(block);
        }
        branchBlock.ends();
        return branchBlock;
    }

}
