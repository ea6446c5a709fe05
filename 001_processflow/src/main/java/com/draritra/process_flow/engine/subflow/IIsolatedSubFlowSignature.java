/*
 * Declares the named inputs and outputs of an isolated sub-flow component. Each of the three
 * default accessors returns the input whose name its @ValInfo annotation carries.
 */
package com.draritra.process_flow.engine.subflow;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

public interface IIsolatedSubFlowSignature extends IComponentSignature {
    public static final String INPUT_FLOW_TEMPLATE = "flow_template";
    /**
     * Holds the same string, "flow", as ISubFlowSignature.INPUT_FLOW, so both signatures name the
     * plan input alike.
     */
    public static final String INPUT_FLOW = "flow";
    public static final String INPUT_WAIT = "wait_for_completion";
    
    public static final String OUTPUT_STATE = "__state";
    public static final String OUTPUT_CONTEXT = "context";

    /**
     * DYN_IP_PREFIX, FLOW_TYPE and INPUT_PARAMETERS have no accessor here. INPUT_PARAMETERS is
     * "__input_parameters", not the "parameters" key used by ISubFlowSignature.
     */
    public static final String DYN_IP_PREFIX = "__DYN_IP__";
	
	public static final String FLOW_TYPE = "type";
	public static final String INPUT_PARAMETERS = "__input_parameters";

	@ValInfo(name=INPUT_FLOW)
    default InVal flow() {
        return input(INPUT_FLOW);
    }
	
	@ValInfo(name=INPUT_WAIT)
    default InVal waitFor() {
        return input(INPUT_WAIT);
    }
	
	@ValInfo(name=INPUT_FLOW_TEMPLATE)
    default InVal flowTemplate() {
        return input(INPUT_FLOW_TEMPLATE);
    }
}
