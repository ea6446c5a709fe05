/*
 * Declares a conditional branch's conditions and route inputs and its result output, each looked
 * up by name through input or output.
 */
package com.draritra.process_flow.engine.steps;

import com.draritra.process_flow.engine.serialization.ConditionMap;
import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

public interface IConditionalBranchSig extends IComponentSignature { 
    public static final String CONDITIONS = "conditions";
    public static final String ROUTE = "route";
    public static final String RESULT = "result";

    @ValInfo(name = CONDITIONS)
    default InVal conditions() {
        return input(CONDITIONS);
    }
    @ValInfo(name = ROUTE)
    default InVal parentRoute() {
        return input(ROUTE);
    }
    @ValInfo(name = RESULT)
    default OutVal result() { 
        return output(RESULT);
    }

    /**
     * The cast fails unless the conditions input holds a ConditionMap, as ConditionalBranchStep
     * sets in its constructor.
     */
    default ConditionMap conditionsMap() {
        return (ConditionMap)conditions().value();
    }
}
