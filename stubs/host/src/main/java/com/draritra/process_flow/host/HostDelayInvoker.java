// Stand-in for the host's retry scheduler: makes the message a retrying operation waits on and
// delivers it to the plan on the GLIDE LocalHost after the retry's starting interval.
package com.draritra.process_flow.host;

import com.draritra.core_automation_common.connections.RetryInfo;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.operation.IDelayInvoker;
import com.google.inject.Inject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The message is named "&lt;plan id&gt;./retry/&lt;retry index&gt;"; generated without a route, its
 * op's id is that name, so the name itself is the address the host sends. Delivery runs on
 * another thread.
 */
public class HostDelayInvoker implements IDelayInvoker {

    private final HostModule fModule;
    private Message fMessage;

    @Inject
    HostDelayInvoker(HostModule module) {
        fModule = module;
    }

    @Override
    public void invokeDelay(RetryInfo retryInfo, int retryIndex, String planId) {
        fMessage = new Message(Message.addressTo(planId, "/retry/" + retryIndex));
        String address = fMessage.name();
        LocalHost host = fModule.host(Environment.GLIDE);
        CompletableFuture.runAsync(() -> host.send(address, null, host.engineConfig()),
            CompletableFuture.delayedExecutor(retryInfo.getStartingInterval(), TimeUnit.SECONDS))
            .exceptionally(e -> {
                host.logger().error("Retry message " + address + " failed: " + e);
                return null;
            });
    }

    @Override
    public Message getMessage() {
        return fMessage;
    }
}
