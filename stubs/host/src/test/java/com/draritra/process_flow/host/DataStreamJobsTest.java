package com.draritra.process_flow.host;

import static org.junit.Assert.assertEquals;

import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessState;
import com.draritra.process_flow.engine.plan.executor.IChildPlanExecutor;
import com.draritra.process_flow.engine.plan.executor.NoOpChildPlanExecutor;
import com.draritra.process_flow.model.Action;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.builder.IBlockBuilder;
import com.draritra.process_flow.operation.LogOperation;
import com.draritra.process_flow.operation.SoapOperation;
import com.draritra.process_flow.operation.script.ScriptOperation;
import com.draritra.process_flow.stream.PaginatingDataStreamProxyBuilderOperation;
import com.draritra.process_flow.stream.operation.PaginationConfigurationOperation;
import com.draritra.process_flow.stream.operation.ScriptParserOperation;
import com.draritra.process_flow.stream.operation.SplitterOperation;
import com.draritra.process_flow.val.IOutVal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;

/**
 * Data-stream loops run through LocalHost over pages fetched with the SOAP op's streamed response
 * from a local server, split, parsed and paginated by page plans.
 */
public class DataStreamJobsTest {

    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soapenv:Body><list/></soapenv:Body></soapenv:Envelope>";
    private static final String PARSE = "var o = JSON.parse(inputs.sourceItem); if (o.skip) { outputs.state = 'SKIP'; }"
        + " else { outputs.targetObject.id = String(o.id); outputs.targetObject.name = o.name; }";

    private static final String LASTN = "com.draritra.process_flow.reporting.datastream.item.lastn";

    @Rule
    public final HttpPeer fPeer = new HttpPeer();

    private final List<String> fLines = new ArrayList<>();

    // the item blocks kept are the last n finished
    @Test
    public void loopsOverSoapPagesSplitAndParsed() {
        String url = fPeer.url();
        serve("{\"items\":[{\"id\":1,\"name\":\"a\"},{\"skip\":true},{\"id\":2,\"name\":\"b\"}],\"next_page\":\"" + url + "/p2\"}",
            "{\"items\":[{\"id\":3,\"name\":\"c\"}],\"next_page\":\"" + url + "/p3\"}", "{\"items\":[]}");
        System.setProperty(LASTN, "2");
        ProcessPlan plan;
        try {
            plan = run(template("JSON", "$.items", config(""), "variables.getNextPage = !!variables.next;", PARSE, false));
        } finally {
            System.clearProperty(LASTN);
        }
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(Arrays.asList("rec 1 1 {\"id\":\"1\",\"name\":\"a\"}", "rec 2 1 {\"id\":\"2\",\"name\":\"b\"}",
            "rec 3 2 {\"id\":\"3\",\"name\":\"c\"}"), fLines);
        assertEquals(Arrays.asList("/p1 urn:list", "/p2 urn:list", "/p3 urn:list"), hits());
        assertEquals(Arrays.asList("item$2", "item$3"), itemBlocks(plan));
        assertEquals(3, ((Collection<?>) plan.operation("main.build").input("virtual_page_pages").value()).size());
    }

    @Test
    public void paginationScriptStops() {
        serve("{\"items\":[{\"id\":1}],\"next_page\":\"" + fPeer.url() + "/p2\",\"more\":true}",
            "{\"items\":[{\"id\":2}],\"next_page\":\"" + fPeer.url() + "/p3\",\"more\":false}", "{\"items\":[{\"id\":3}]}");
        String more = ",{\"name\":\"more\",\"value_from\":\"response_body\",\"extract_expression\":\"$.more\"}";
        ProcessPlan plan = run(template("JSON", "$.items", config(more), "variables.getNextPage = variables.more !== false;", null, false));
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(Arrays.asList("rec 1 1 {\"id\":1}", "rec 2 2 {\"id\":2}"), fLines);
        assertEquals(3, hits().size());
        // a record whose parse script says BREAK is the last one of its page
        fLines.clear();
        serve("{\"items\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]}");
        run(template("JSON", "$.items", null, null, PARSE + " if (o.id == 2) { outputs.state = 'BREAK'; }", false));
        assertEquals(Arrays.asList("rec 1 1 {\"id\":\"1\",\"name\":\"a\"}", "rec 2 1 {\"id\":\"2\",\"name\":\"b\"}"), fLines);
    }

    @Test
    public void splitsJsonAndXmlRecordsByPath() {
        serve("{\"items\":[{\"id\":1,\"tags\":[\"a\"]},{\"id\":2},3],\"meta\":{\"next\":\"tok-2\"}}", "{\"items\":[]}");
        run(template("JSON", "$.items", "[{\"name\":\"next\",\"value_from\":\"response_body\",\"extract_expression\":\"$.meta.next\"}]",
            null, null, false));
        assertEquals(Arrays.asList("rec 1 1 {\"id\":1,\"tags\":[\"a\"]}", "rec 2 1 {\"id\":2}", "rec 3 1 3"), fLines);
        assertEquals(2, hits().size());
        fLines.clear();
        serve("<root><items><item id=\"1\"><name>a &amp; b</name></item><note/><item id=\"2\"><name>c</name></item></items>"
            + "<meta><next>tok-3</next></meta></root>", "<root><items/></root>");
        run(template("XML", "/root/items/item", "[{\"name\":\"next\",\"value_from\":\"response_body\",\"extract_expression\":\"/root/meta/next\"}]",
            null, null, false));
        assertEquals(Arrays.asList("rec 1 1 <item id=\"1\"><name>a &amp; b</name></item>", "rec 2 1 <item id=\"2\"><name>c</name></item>"), fLines);
        assertEquals(2, hits().size());
    }

    @Test
    public void failsOnBadItemPathAndScriptError() {
        serve("<root><items><item/></items></root>");
        ProcessPlan plan = run(template("XML", "/items", null, null, null, false));
        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals(Arrays.asList("Failed to iterate on data stream: Path must point to element: /items"), errors(plan));
        serve("{\"items\":[{\"id\":1}]}");
        plan = run(template("JSON", "$.items", null, null, "outputs.state = 'STOP';", false));
        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals(Arrays.asList("Failed to iterate on data stream: No enum constant "
            + "com.draritra.process_flow.stream.ScriptParserStream.State.STOP"), errors(plan));
        assertEquals(0, fLines.size());
    }

    @Test
    public void finishesMidPageOnMidHost() {
        serve("{\"items\":[{\"id\":1},{\"id\":2}]}");
        ProcessPlan plan = run(template("JSON", "$.items", null, null, null, true));
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(Arrays.asList("rec 1 1 {\"id\":1}", "rec 2 1 {\"id\":2}"), fLines);
        serve("{\"items\":[{\"id\":1}]}");
        plan = run(template("JSON", "$.items", null, null, null, true), new HostModule() {
            @Override
            public Class<? extends IChildPlanExecutor> planRunner() {
                return NoOpChildPlanExecutor.class;
            }
        });
        assertEquals(Arrays.asList("Failed to iterate on data stream: IProcessPlanRunner not supported on this environment"),
            errors(plan));
    }

    private static List<String> itemBlocks(ProcessPlan plan) {
        return plan.operations().stream().map(op -> op.id().substring(op.id().lastIndexOf('.') + 1))
            .filter(name -> name.startsWith("item$")).sorted().collect(Collectors.toList());
    }

    private static List<String> errors(ProcessPlan plan) {
        return plan.operations().stream().filter(op -> op.opError() != null).map(op -> op.opError().message())
            .collect(Collectors.toList());
    }

    /** The pages the server answers with, in turn, from now on (the last one repeats). */
    private void serve(String... bodies) {
        fPeer.reset();
        for (String body : bodies) {
            fPeer.reply(200, body);
        }
    }

    /** Each request the server saw: its path and SOAP action. */
    private List<String> hits() {
        return fPeer.requests.stream().map(r -> r.uri + " " + r.headers.getFirst("SOAPAction")).collect(Collectors.toList());
    }

    /** Pagination config: getNextPage bootstraps, next starts at /p1 and is read from the body, then more variables. */
    private String config(String more) {
        return "[{\"name\":\"getNextPage\",\"initial_value\":\"false\"},{\"name\":\"next\",\"initial_value\":\"" + fPeer.url()
            + "/p1\",\"value_from\":\"response_body\",\"extract_expression\":\"$.next_page\"}" + more + "]";
    }

    /**
     * Page template: [paginate] → fetch (SOAP, streamed) → split → [parse] → end(ds_parsed_stream).
     * Without a pagination script the fetch goes to /p1 and the splitter gets no variable map.
     */
    private ActionFlow template(String splitUsing, String itemPath, String config, String paging, String parse, boolean mid) {
        ActionFlow page = new ActionFlow("page");
        page.addInput("ds_input_page_variables");
        page.addInput("ds_input_page_metadata");
        OpStep fetch = new OpStep("fetch", SoapOperation.class, "endpoint", "soap_action", "credential_alias", "host",
            "resolved_retry_info");
        fetch.input("connection").value("define_connection_inline");
        fetch.input("endpoint").value(fPeer.url() + "/p1");
        fetch.input("soap_action").value("urn:list");
        fetch.input("soap_envelope").value(ENVELOPE);
        fetch.input("is_streaming").value(true);
        fetch.input("use_mid").value(mid);
        OpStep split = new OpStep("split", SplitterOperation.class, "stream", "split_using", "item_path", "pagination_config",
            "pagination_variable_map");
        split.input("stream").value(fetch.output("response_stream"));
        split.input("split_using").value(splitUsing);
        split.input("item_path").value(itemPath);
        split.input("pagination_config").value(config);
        split.addOutput("split_stream");
        split.addOutput("updated_page_variables");
        IBlockBuilder<Action> steps = page.starts();
        if (paging != null) {
            OpStep paginate = new OpStep("paginate", PaginationConfigurationOperation.class, "pagination_script",
                "pagination_config", "page_variables", "page_response");
            paginate.input("pagination_script").value(paging);
            paginate.input("pagination_config").value(config);
            paginate.input("page_variables").value(page.fromInput("ds_input_page_variables"));
            paginate.input("page_response").value(page.fromInput("ds_input_page_metadata"));
            split.input("pagination_variable_map").value(paginate.addOutput("pagination_variable_map"));
            fetch.input("endpoint").value(paginate.addOutput("next"));
            steps.andThen(paginate);
        }
        steps.andThen(fetch).andThen(split);
        IOutVal records = split.output("split_stream");
        if (parse != null) {
            OpStep parser = new OpStep("parse", ScriptParserOperation.class, "split_stream", "co_input", "script");
            parser.input("split_stream").value(records);
            parser.input("script").value(parse);
            records = parser.addOutput("parsed_stream");
            steps.andThen(parser);
        }
        page.addOutput("ds_parsed_stream");
        page.result("ds_parsed_stream").value(records);
        steps.ends();
        return page;
    }

    /**
     * Runs a flow that builds the paginating stream from the template and loops over it; the body
     * logs "rec item_count page_count record" for each record.
     */
    private ProcessPlan run(ActionFlow template) {
        return run(template, new HostModule());
    }

    private ProcessPlan run(ActionFlow template, HostModule module) {
        ActionFlow flow = new ActionFlow("main");
        OpStep build = new OpStep("build", PaginatingDataStreamProxyBuilderOperation.class, "virtual_page_plan",
            "virtual_page_pages", "ds_input_page_variables", "ds_input_page_metadata");
        build.input("virtual_page_plan").value(template.buildPlan());
        Block<Action> body = new Block<>("body", null);
        body.addInput("item_count");
        body.addInput("page_count");
        body.addInput("rec");
        OpStep line = new OpStep("line", ScriptOperation.class, "script", "required_run_time", "rec", "item_count", "page_count");
        line.input("script").value("outputs.line = 'rec ' + inputs.item_count + ' ' + inputs.page_count + ' '"
            + " + (typeof inputs.rec == 'string' ? inputs.rec : JSON.stringify(inputs.rec));");
        line.input("required_run_time").value("vanilla");
        line.input("rec").value(body.fromInput("rec"));
        line.input("item_count").value(body.fromInput("item_count"));
        line.input("page_count").value(body.fromInput("page_count"));
        OpStep log = new OpStep("log", LogOperation.class);
        log.input("log_level").value("warn");
        log.input("log_message").value(line.addOutput("line"));
        body.starts().andThen(line).andThen(log).ends();
        flow.starts().andThen(build).consumeDataStream(body, "ds", build.addOutput("paginating_stream_proxy"), "rec").ends();
        LocalHost host = new LocalHost(module, new HostLogger() {
            @Override
            public void warn(String message) {
                if (message.startsWith("rec ")) {
                    fLines.add(message);
                }
                super.warn(message);
            }
        });
        return host.start(flow.buildPlan(), new HashMap<>(), new EngineConfig());
    }
}
