/*
 * Declares a delay call that takes retry info, an interval and a status message, plus access to a
 * Message.
 */
package com.draritra.process_flow.operation;

import com.draritra.core_automation_common.connections.RetryInfo;
import com.draritra.process_flow.model.Message;

public interface IDelayInvoker {

    public void invokeDelay(RetryInfo retryInfo, int retryInterval, String statusMessage);

    Message getMessage();
}
