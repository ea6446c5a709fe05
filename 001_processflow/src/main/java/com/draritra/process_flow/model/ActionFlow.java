/*
 * An ActionFlow is a block whose components are Actions, with an optional stage listener attached
 * to it. The convenience constructors default to an origin of the flow name with type FLOW and to
 * an empty signature.
 */
package com.draritra.process_flow.model;

import com.draritra.process_flow.engine.stages.IProcessStageListener;

public class ActionFlow extends Block<Action> {
    /**
     * This stays null unless withStageListener is called.
     */
    private IProcessStageListener fStageListener;

    public ActionFlow(String name) {
        this(name, new OriginIdAndType(name, OriginType.FLOW));
    }

    public ActionFlow(String name, OriginIdAndType originIdAndType) {
        this(name, new Signature(), originIdAndType);
    }

    public ActionFlow withStageListener(IProcessStageListener listener) {
        fStageListener = listener;
        return this;
    }

    public ActionFlow(String name, Signature signature, OriginIdAndType originIdAndType) {
        super(name, signature, originIdAndType);
    }

    public ActionFlow(BlockContext blockContext) {
        super(blockContext);
    }

    public IProcessStageListener stageListener() {
        return fStageListener;
    }
}
