package com.draritra.process_flow.host;

import static com.draritra.process_flow.host.HttpPeer.outputs;
import static com.draritra.process_flow.host.HttpPeer.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessState;
import com.draritra.process_flow.engine.Reporting;
import com.draritra.process_flow.engine.RunFlowIn;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.operation.AbstractHttpOperation;
import com.draritra.process_flow.operation.SoapOperation;
import com.draritra.process_flow.stream.InputStreamProxy;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;

/**
 * SOAP jobs (J6, J7) through LocalHost against a local server.
 */
public class SoapJobsTest {

    static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soapenv:Header/><soapenv:Body><ping/></soapenv:Body></soapenv:Envelope>";

    @Rule
    public final HttpPeer fPeer = new HttpPeer();

    static OpStep soap(String endpoint) {
        OpStep step = new OpStep("call", SoapOperation.class, "credential_alias", "host", "resolved_retry_info");
        step.input("connection").value("define_connection_inline");
        step.input("endpoint").value(endpoint);
        step.input("soap_action").value("urn:ping");
        step.input("soap_envelope").value(ENVELOPE);
        return step;
    }

    @Test
    public void wsSecurityUsernameTokenIsSentAndTheReplyIsTheBody() throws Exception {
        fPeer.reply(200, "<pong/>");
        OpStep step = soap(fPeer.url() + "/soap");
        step.input("ws_enabled").value("TRUE");
        step.input("ws_security_outbound_policy").value("pol1");
        String key = "FDIH_P2[GLIDE]{" + new HostPassword2EncryptionUtil().encrypt(Environment.GLIDE, "k1") + "}";
        step.input("headers").value("{\"type\":\"t\",\"value\":\"[{\\\"name\\\":\\\"X-Key\\\",\\\"value\\\":\\\""
            + key + "\\\",\\\"attributes\\\":{}}]\"}");

        Map<String, Object> out = outputs(run(fPeer.host(), new EngineConfig(), step), "call");

        HttpPeer.Request request = fPeer.requests.get(0);
        assertEquals("POST /soap urn:ping", request.method + " " + request.uri + " " + request.headers.getFirst("Soapaction"));
        assertTrue(request.headers.getFirst("Content-type").startsWith("text/xml"));
        assertEquals("k1", request.headers.getFirst("X-key"));
        assertTrue(request.body(), request.body().matches(
            "(?s).*<soapenv:Header><wsse:Security .*<wsse:UsernameToken .*<wsse:Username>bob</wsse:Username>.*<ping/>.*"));
        assertEquals(200, out.get("status_code"));
        assertEquals("<pong/>", out.get("response_body"));
    }

    @Test
    public void unknownPolicyFailsTheOp() throws Exception {
        OpStep step = soap(fPeer.url() + "/soap");
        step.input("ws_enabled").value("true");
        step.input("ws_security_outbound_policy").value("nope");

        ProcessPlan plan = run(fPeer.host(), new EngineConfig(), step);

        assertEquals(ProcessState.ERROR, plan.state());
        assertTrue(plan.operation("f.call").opError().message().startsWith("WSSecurityException: "));
        assertTrue(fPeer.requests.isEmpty());
    }

    @Test
    public void streamingResponseIsDecodedWithATracePreview() throws Exception {
        byte[] content = new byte[100];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) ('a' + i % 26);
        }
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(content);
        }
        fPeer.reply(200, gzip.toByteArray(), "Content-Encoding", "gzip");
        OpStep step = soap(fPeer.url() + "/gz");
        step.input("is_streaming").value(Boolean.TRUE);
        System.setProperty(AbstractHttpOperation.PROCESS_FLOW_REPORTING_SERIALIZED_VAL_SIZE_LIMIT_PROPERTY, "16");
        Map<String, Object> out;
        try {
            out = outputs(run(fPeer.host(), new EngineConfig(false, null, RunFlowIn.background, Reporting.TRACE), step), "call");
        } finally {
            System.clearProperty(AbstractHttpOperation.PROCESS_FLOW_REPORTING_SERIALIZED_VAL_SIZE_LIMIT_PROPERTY);
        }

        assertEquals("abcdefghijklm...", out.get("response_body"));
        InputStreamProxy stream = (InputStreamProxy) out.get("response_stream");
        assertArrayEquals(content, HostAttachments.get(stream.getAttachmentId()).content);
    }
}
