package com.draritra.process_flow.host;

import static com.draritra.process_flow.host.HttpPeer.op;
import static com.draritra.process_flow.host.HttpPeer.outputs;
import static com.draritra.process_flow.host.HttpPeer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessState;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.operation.HttpOperation;
import com.draritra.process_flow.operation.IntegrationConnectionDataResolverOperation;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

/**
 * Connection resolution jobs (J9, J10): the resolver op, and connections that use the MID host.
 */
public class ConnectionJobsTest {

    @Rule
    public final HttpPeer fPeer = new HttpPeer();

    private static String runtimeEnv(ProcessPlan plan) throws Exception {
        return new ObjectMapper().writeValueAsString(op(plan, "call").runtimeInfo().get("runtime_env"));
    }

    @Test
    public void resolverOpFeedsARestCallThatSkipsResolution() throws Exception {
        OpStep resolve = new OpStep("resolve", IntegrationConnectionDataResolverOperation.class, "connection",
            "connection_alias_input_name", "my_conn", "credential_alias_input_name", "my_cred");
        resolve.input("connection").value("alias1");
        resolve.input("connection_alias_input_name").value("my_conn");
        resolve.input("my_conn").value("alias1");
        resolve.input("credential_alias_input_name").value("my_cred");
        resolve.input("my_cred").value("");
        resolve.addOutput("integration_con_data");
        resolve.addOutput("sn_auth_token");
        resolve.addOutput("tenant");
        resolve.addOutput("region");
        OpStep rest = new OpStep("call", HttpOperation.class);
        rest.input("integration_con_data").value(resolve.output("integration_con_data"));
        rest.input("resource_path").value("/r");

        ProcessPlan plan = run(fPeer.host(), new EngineConfig(), resolve, rest);

        Map<String, Object> resolved = outputs(plan, "resolve");
        assertTrue(resolved.get("integration_con_data") instanceof IntegrationInfo);
        assertEquals("YWxpY2U6czNjcmV0", resolved.get("sn_auth_token"));
        assertEquals("acme", resolved.get("tenant"));
        assertEquals(null, resolved.get("region"));
        assertEquals(200, outputs(plan, "call").get("status_code"));
        assertEquals("GET /r", fPeer.requests.get(0).method + " " + fPeer.requests.get(0).uri);
        assertEquals("Basic YWxpY2U6czNjcmV0", fPeer.requests.get(0).headers.getFirst("Authorization"));
    }

    @Test
    public void restWithUseMidRunsOnTheMidHost() throws Exception {
        OpStep rest = new OpStep("call", HttpOperation.class);
        rest.input("connection").value("define_connection_inline");
        rest.input("base_url").value(fPeer.url());
        rest.input("use_mid").value("true");

        ProcessPlan plan = run(fPeer.host(), new EngineConfig(), rest);

        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("ok", outputs(plan, "call").get("response_body"));
        assertTrue(runtimeEnv(plan), runtimeEnv(plan).contains("\"midServerName\":\"local_mid\""));
    }

    @Test
    public void soapRetryWithUseMidIsScheduledByTheInstanceAndRetriedOnMid() throws Exception {
        fPeer.reply(503, "busy").reply(503, "busy").reply(200, "done");
        OpStep soap = RetryJobsTest.flaky(fPeer.url() + "/flaky", false, 3, "status_code=503");
        soap.input("use_mid").value("true");

        ProcessPlan plan = run(fPeer.host(), new EngineConfig(), soap);

        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(3, fPeer.requests.size());
        assertEquals("done", outputs(plan, "call").get("response_body"));
        assertTrue(runtimeEnv(plan), runtimeEnv(plan).contains("\"midServerName\":\"local_mid\""));
    }
}
