/*
 * Builds a do-until loop from a body block. The body runs inside an item block triggered by a
 * "/loop" message, and a LoopStep after it checks the body's condition output against a limit and
 * a running count. The outer block sends the first "/loop" with count 0, then waits for "/loop"
 * and "/exit". If the exit message's condition parameter is true, it runs an exit step with a
 * limit-exceeded reason. until or times does the building, so withLimit and withCountVal must be
 * called before them.
 */
package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.engine.steps.ExitStep;
import com.draritra.process_flow.engine.steps.LoopStep;
import com.draritra.process_flow.engine.steps.ProcessMessageStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValMap;
import com.draritra.process_flow.val.transform.Equals;

/**
 * Builder object for doUntil primitive.
 */
public class DoUntil<T extends IComponent> implements IDoUntil<T> {

    private String fUniqueName;
    /**
     * Name of the outer block's count output; withCountVal replaces it.
     */
    private String fCountName = "count";

    private IBlockBuilder<T> fParent;
    private Block<T> fBodyBlock;
    private Block<T> fItem;
    /**
     * Stays -1 unless withLimit or times sets it, and is handed to the LoopStep unchanged.
     */
    private int fLimit = -1;

    public DoUntil(String uniqueName, IBlockBuilder<T> parent, Block<T> body) {
        this.fUniqueName = uniqueName;
        this.fBodyBlock = body;
        this.fParent = parent;

        fItem = new Block<>(ITEM_BLOCK, body.originIdAndType());
        fItem.addInput("count");
        fItem.addOutput("count");
    }

    @Override
    public IBlockBuilder<T> until(IOutVal exitCondition) {
        fBodyBlock.addOutput("condition");
        // The body's "condition" output is true while the exit condition is still false.
        fBodyBlock.result("condition").value(new Equals(exitCondition, false));
        return build();
    }

    @Override
    public IBlockBuilder<T> times(int count) {
        if (count < 1) {
            throw new InvalidProcessException("DoUntil must run at least once");
        }
        // For example, times(3) sets the limit to 4 and exits when the item's count input equals
        // 2. This replaces any earlier withLimit value.
        fLimit = count + 1;
        IOutVal exitCondition = new Equals(fItem.fromInput("count"), count - 1);
        return until(exitCondition);
    }

    private IBlockBuilder<T> build() {
        Block<T> doUntil = new Block<T>(fUniqueName, fBodyBlock.originIdAndType());
        // Default of 1, replaced below by the item block's count output.
        doUntil.addOutput(fCountName,1);

        // The item block is this message's handler, so its "count" input becomes a message
        // parameter.
        Message loop = new Message("/loop", fItem);

        LoopStep loopCheck = new LoopStep(fBodyBlock.origin() + ".check", fLimit, doUntil.route(), fBodyBlock.output("condition"));
        loopCheck.countIn().value(fItem.fromInput("count"));

        fItem.starts().andThen(fBodyBlock).andThen(loopCheck).ends();
        // Each pass publishes the LoopStep's updated count as the item's count result.
        fItem.result("count").value(loopCheck.countOut());

        Message exitMessage = new Message("/exit");
        exitMessage.addParameter( "count");
        exitMessage.addParameter( "condition");

        Block<T> limitOut = new Block<>("limit", fBodyBlock.originIdAndType());
        ExitStep limitExceeded = new ExitStep( "limitExceeded");
        limitExceeded.input("reason").value("max iteration limit exceeded");
        limitOut.starts().andThen(limitExceeded).ends();

        ProcessMessageStep startLoop = new ProcessMessageStep( "startLoop");
        ValMap params = new ValMap();
        // Seeds the first iteration with count 0, matching the count-1 target used by times.
        params.put("count", new InVal(0));
        startLoop.message().value(loop.route());
        startLoop.parameters().value(params);

        // Both waits must complete before the limit check runs.
        doUntil.starts()
                .andThen(startLoop)
                .waitsFor(loop)
                .waitsFor(exitMessage)
                .ifThis(new Equals(exitMessage.parameter("condition"), true)).thenDo(limitOut).endIf()
                .ends();

        doUntil.result(fCountName).value(fItem.output("count"));

        return fParent.andThen(doUntil);
    }

    @Override
    public IDoUntil<T> withLimit(int limit) {
        this.fLimit = limit;
        return this;
    }

    @Override
    public IDoUntil<T> withCountVal(String name) {
        this.fCountName = name;
        return this;
    }
}
