package com.draritra.process_flow.host;

import static com.draritra.process_flow.host.HttpPeer.outputs;
import static com.draritra.process_flow.host.HttpPeer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessState;
import com.draritra.process_flow.operation.HttpOperation;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

/**
 * REST jobs (J1-J5) through LocalHost against a local server.
 */
public class RestJobsTest {

    @Rule
    public final HttpPeer fPeer = new HttpPeer();

    private OpStep rest(String method) {
        OpStep step = new OpStep("call", HttpOperation.class, "credential_alias", "host");
        step.input("connection").value("define_connection_inline");
        step.input("base_url").value(fPeer.url());
        step.input("resource_path").value("/api/a b");
        step.input("http_method").value(method);
        step.input("credential_alias").value("cred1");
        return step;
    }

    @Test
    public void getSendsHeadersQueryAndCredentialAndGivesStatusHeadersBody() throws Exception {
        fPeer.reply(200, "hello", "Set-Cookie", "a=1", "Set-Cookie", "b=2");
        OpStep step = rest("GET");
        step.input("headers").value("{\"X-Test\":\"1\"}");
        step.input("query_params").value("{\"q\":\"a b&c\"}");

        Map<String, Object> out = outputs(run(fPeer.host(), new EngineConfig(), step), "call");

        HttpPeer.Request request = fPeer.requests.get(0);
        assertEquals("GET /api/a%20b?q=a+b%26c", request.method + " " + request.uri);
        assertEquals("Basic YWxpY2U6czNjcmV0", request.headers.getFirst("Authorization"));
        assertEquals("1", request.headers.getFirst("X-test"));
        assertEquals(200, out.get("status_code"));
        assertEquals("hello", out.get("response_body"));
        assertTrue((String) out.get("response_headers"), ((String) out.get("response_headers")).contains("\"Set-cookie\":[\"a=1\",\"b=2\"]"));
    }

    @Test
    public void postPutPatchDeleteCarryTheBody() throws Exception {
        for (String method : new String[] {"POST", "put", "Patch", "DELETE"}) {
            OpStep step = rest(method);
            step.input("body").value("{\"m\":\"" + method + "\"}");
            assertEquals(200, outputs(run(fPeer.host(), new EngineConfig(), step), "call").get("status_code"));
            HttpPeer.Request request = fPeer.requests.get(fPeer.requests.size() - 1);
            assertEquals(method.toUpperCase() + " {\"m\":\"" + method + "\"}", request.method + " " + request.body());
        }
    }

    @Test
    public void formUrlEncodedBody() throws Exception {
        OpStep step = rest("POST");
        step.input("request_type").value("form-url-encoded");
        step.input("form_URL_encoded_map").value("{\"a\":\"1\",\"b\":\"x y\"}");

        run(fPeer.host(), new EngineConfig(), step);

        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", fPeer.requests.get(0).headers.getFirst("Content-type"));
        assertEquals("a=1&b=x+y", fPeer.requests.get(0).body());
    }

    @Test
    public void multipartWithAnAttachmentPart() throws Exception {
        HostAttachments.put("att1", new HostAttachments.Attachment("f.txt", "text/plain", "hello file".getBytes(), null, null, false));
        OpStep step = rest("POST");
        step.input("request_type").value("multi-part");
        step.input("multipart_sources_string").value("[{\"name\":\"field\",\"value\":\"v1\",\"content_type\":\"text/plain\"},"
            + "{\"name\":\"file\",\"is_file\":\"true\",\"sys_id\":\"att1\"}]");

        assertEquals(200, outputs(run(fPeer.host(), new EngineConfig(), step), "call").get("status_code"));

        HttpPeer.Request request = fPeer.requests.get(0);
        assertTrue(request.headers.getFirst("Content-type").startsWith("multipart/form-data"));
        String body = request.body();
        assertTrue(body, body.matches("(?s).*name=\"field\".*\r\n\r\nv1\r\n.*"));
        assertTrue(body, body.matches("(?s).*name=\"file\"; filename=\"f.txt\".*\r\n\r\nhello file\r\n.*"));
    }

    @Test
    public void binaryBodyFromAnAttachment() throws Exception {
        HostAttachments.put("att1", new HostAttachments.Attachment("f.txt", "text/plain", "hello file".getBytes(), null, null, false));
        OpStep step = rest("PUT");
        step.input("request_type").value("binary");
        step.input("attachment_id").value("att1");

        run(fPeer.host(), new EngineConfig(), step);

        assertEquals("hello file", fPeer.requests.get(0).body());
        assertEquals("10", fPeer.requests.get(0).headers.getFirst("Content-length"));
    }

    @Test
    public void responseSavedAsAnAttachment() throws Exception {
        fPeer.reply(200, "{\"saved\":true}", "Content-Type", "application/json");
        OpStep step = rest("GET");
        step.input("save_response_as_attachment").value(Boolean.TRUE);
        step.input("attachment_file_name").value("resp.json");
        step.input("attachment_file_record").value("incident:abc");

        String id = (String) outputs(run(fPeer.host(), new EngineConfig(), step), "call").get("response_body");

        HostAttachments.Attachment saved = HostAttachments.get(id);
        assertEquals("{\"saved\":true} resp.json application/json incident:abc",
            new String(saved.content) + " " + saved.fileName + " " + saved.contentType + " " + saved.tableName + ":" + saved.rowSysId);
    }

    @Test
    public void refusedConnectionFailsTheOp() throws Exception {
        fPeer.close();

        ProcessPlan plan = run(fPeer.host(), new EngineConfig(), rest("GET"));

        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals("java.net.ConnectException: Connection refused", outputs(plan, "call").get("error_message"));
        assertTrue((Integer) outputs(plan, "call").get("error_code") != 0);
    }
}
