package com.draritra.process_flow.host;

import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.IComponent;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * Test plumbing: a JDK HTTP server on 127.0.0.1 (free port) that records every request and
 * answers from a queue of replies (the last one repeats); and running steps as flow "f" through
 * LocalHost with a records file naming this server. A JUnit rule: each test gets its own server
 * and host.
 */
public class HttpPeer extends ExternalResource {

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String uri;
        public final Headers headers;
        public final byte[] body;

        Request(String method, String uri, Headers headers, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Queue<Object[]> fReplies = new ConcurrentLinkedQueue<>();
    private HttpServer fServer;
    private LocalHost fHost;
    private boolean fStopped;

    @Override
    protected void before() throws IOException {
        fServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fServer.createContext("/", exchange -> {
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes()));
            Object[] reply = fReplies.size() > 1 ? fReplies.poll() : fReplies.peek();
            if (reply == null) {
                reply = new Object[] {200, "ok".getBytes(StandardCharsets.UTF_8), new String[0]};
            }
            String[] headers = (String[]) reply[2];
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            byte[] body = (byte[]) reply[1];
            exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fServer.start();
        Path records = Files.createTempFile("records", ".json");
        records.toFile().deleteOnExit();
        Files.writeString(records, "{\"connections\": {\"alias1\": {\"connection_url\": \"" + url() + "\", \"host\": \"127.0.0.1\","
            + " \"credential\": \"cred1\", \"attributes\": {\"tenant\": \"acme\"}}},"
            + " \"credentials\": {\"cred1\": {\"type\": \"basic_auth\", \"user_name\": \"alice\", \"password\": \"s3cret\"}},"
            + " \"ws_policies\": {\"pol1\": {\"username\": \"bob\", \"password\": \"pw\", \"passwordType\": \"PasswordText\"}}}");
        fHost = new LocalHost(new HostModule(records));
    }

    /** Drops the queued replies and the requests seen so far. */
    public void reset() {
        fReplies.clear();
        requests.clear();
    }

    /** Queues a reply: status, body, header name-value pairs. */
    public HttpPeer reply(int status, byte[] body, String... headers) {
        fReplies.add(new Object[] {status, body, headers});
        return this;
    }

    public HttpPeer reply(int status, String body, String... headers) {
        return reply(status, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    public String url() {
        return "http://127.0.0.1:" + fServer.getAddress().getPort();
    }

    /**
     * A host whose records hold connection alias1 (this server, credential cred1 = alice/s3cret,
     * attribute tenant=acme) and WS-Security policy pol1 (bob/pw).
     */
    public LocalHost host() {
        return fHost;
    }

    /** The steps in a row as flow "f", compiled. */
    public static ProcessPlan flow(IComponent... steps) {
        ActionFlow flow = new ActionFlow("f");
        flow.starts();
        for (IComponent step : steps) {
            flow.andThen(step);
        }
        flow.ends();
        return flow.buildPlan();
    }

    /**
     * Runs the steps as flow "f" and returns the plan once it has ended (a delivered retry
     * message may end it later, on another thread).
     */
    public static ProcessPlan run(LocalHost host, EngineConfig config, IComponent... steps) throws InterruptedException {
        host.start(flow(steps), new HashMap<>(), config);
        return await(host);
    }

    /** Waits (at most 20 s) for the kept plan to end. */
    public static ProcessPlan await(LocalHost host) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        ProcessPlan plan = host.plan();
        while (!plan.state().isTerminatedState() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            plan = host.plan();
        }
        return plan;
    }

    /** The step's output values by name. */
    public static Map<String, Object> outputs(ProcessPlan plan, String step) {
        Map<String, Object> values = new HashMap<>();
        plan.operation("f." + step).outputs().forEach((name, val) -> values.put(name, val.value()));
        return values;
    }

    public static OpDatum op(ProcessPlan plan, String step) {
        return plan.operation("f." + step);
    }

    /** Stops the server before the test ends (a closed port). */
    public void close() {
        if (!fStopped) {
            fStopped = true;
            fServer.stop(0);
        }
    }

    @Override
    protected void after() {
        close();
    }
}
