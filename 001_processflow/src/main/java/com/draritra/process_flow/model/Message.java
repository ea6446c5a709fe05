/*
 * Turns a named directive into an operation. With a handler block, it becomes a call-block
 * operation that carries the block compiled into its own plan. Without one, it becomes a plain
 * message operation. The constructor declares parameters that match the handler block's inputs,
 * and generateOp binds those inputs to the parameters before it captures them.
 */
package com.draritra.process_flow.model;

import com.draritra.process_flow.engine.CreateCallBlockOperation;
import com.draritra.process_flow.engine.MessageOperation;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.val.ValMap;

public class Message extends Directive {
    Block<?> fHandlerBlock;

    public Message(String message) {
        this(message, null);
    }

    public <T extends IComponent> Message(String message, Block<T> block) {
        super(message);
        fHandlerBlock = block;
        // With a handler, parameters are declared in this order: "block", "parameters", then one
        // per handler-block input name.
        if (fHandlerBlock != null) {
            addParameter("block");
            addParameter("parameters");
            block.inputs().forEach((name, val) -> addParameter(name));
        }
    }

    @Override
    protected Class<? extends Operation> opClass() {
        // The chosen class follows the same handler test as the constructor.
        if (fHandlerBlock != null) {
            return CreateCallBlockOperation.class;
        }
        return MessageOperation.class;
    }

    @Override
    public OpDatum generateOp(String route) {
        OpDatum op = super.generateOp(route);

        if (fHandlerBlock != null) {
            PlanCompiler blockCompiler = new PlanCompiler(fHandlerBlock);
            op.input("block").value(blockCompiler.compile());

            ValMap cbParams = ValMap.of(fHandlerBlock.inputs());
            // Points each handler-block input at the message parameter of the same name, which
            // changes the block itself, so the map captured next holds those bindings.
            cbParams.forEach((name, val) -> fHandlerBlock.input(name).value(parameter(name)));
            op.input("parameters").value(ValMap.of(fHandlerBlock.inputs()));
        }

        return op;
    }
}
