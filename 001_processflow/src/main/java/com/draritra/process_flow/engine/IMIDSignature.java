/*
 * Adds capability and target_ip inputs to a component signature through default accessors, each
 * reading the input named by its constant.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.ValInfo;

public interface IMIDSignature extends IComponentSignature {

    public static final String CAPABILITY = "capability";
    public static final String TARGET_IP = "target_ip";

    @ValInfo(name = CAPABILITY)
    default InVal capability() {
        return input(CAPABILITY);
    }

    @ValInfo(name = TARGET_IP)
    default InVal target_ip() {
        return input(TARGET_IP);
    }
}
