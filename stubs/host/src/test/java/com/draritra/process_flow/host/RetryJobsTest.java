package com.draritra.process_flow.host;

import static com.draritra.process_flow.host.HttpPeer.op;
import static com.draritra.process_flow.host.HttpPeer.outputs;
import static com.draritra.process_flow.host.HttpPeer.run;
import static org.junit.Assert.assertEquals;

import com.draritra.core_automation_common.connections.RetryInfo;
import com.draritra.core_automation_common.connections.RetryInfo.RetryStrategy;
import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.OpState;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessState;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;

/**
 * Retry policy jobs (J8): in place when streaming, else by the host's delay message.
 */
public class RetryJobsTest {

    @Rule
    public final HttpPeer fPeer = new HttpPeer().reply(503, "busy").reply(503, "busy").reply(200, "done");

    static OpStep flaky(String endpoint, boolean streaming, int count, String conditions) {
        OpStep step = SoapJobsTest.soap(endpoint);
        step.input("is_streaming").value(streaming);
        step.input("resolved_retry_info").value(new RetryInfo(RetryStrategy.FIXED_TIME_INTERVAL, count, 1, conditions));
        return step;
    }

    @Test
    public void streamingRetriesInPlace() throws Exception {
        ProcessPlan plan = run(fPeer.host(), new EngineConfig(), flaky(fPeer.url() + "/flaky", true, 3, "status_code=503"));

        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(3, fPeer.requests.size());
        assertEquals(200, outputs(plan, "call").get("status_code"));
        assertEquals(2, op(plan, "call").runtimeInfo().get("retry_count"));
    }

    @Test
    public void nonStreamingRetriesWhenTheHostDeliversTheDelayMessage() throws Exception {
        fPeer.host().start(HttpPeer.flow(flaky(fPeer.url() + "/flaky", false, 3, "status_code=503")), new HashMap<>(), new EngineConfig());
        ProcessPlan waiting = fPeer.host().plan();
        assertEquals(OpState.NOT_READY, op(waiting, "call").state());
        assertEquals("waiting", op(waiting, "call").runtimeInfo().get("retryable_op_exec_mode"));
        assertEquals(1, fPeer.requests.size());

        ProcessPlan plan = HttpPeer.await(fPeer.host());

        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(3, fPeer.requests.size());
        assertEquals("done", outputs(plan, "call").get("response_body"));
        assertEquals(2, op(plan, "call").runtimeInfo().get("retry_count"));
        assertEquals(OpState.COMPLETE, plan.operation(plan.id() + "./retry/1").state());
    }

    @Test
    public void refusedConnectionIsRetriedThenFailsTheOp() throws Exception {
        fPeer.close();

        ProcessPlan plan = run(fPeer.host(), new EngineConfig(), flaky(fPeer.url() + "/flaky", true, 1, "errorLIKEConnection refused"));

        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals(1, op(plan, "call").runtimeInfo().get("retry_count"));
        assertEquals("java.net.ConnectException: Connection refused", op(plan, "call").opError().message());
    }
}
