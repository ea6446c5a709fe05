package com.draritra.process_flow.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritra.cobject.ComplexObject;
import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.feature_tracking.FeatureUsageAnalyticsSource;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.builder.IBlockBuilder;
import com.draritra.process_flow.operation.DynamicInputOperation;
import com.draritra.process_flow.operation.GlideShiftOperation;
import com.draritra.process_flow.operation.LogOperation;
import com.draritra.process_flow.operation.MessageGenerateOperation;
import com.draritra.process_flow.operation.XmlParserOperation;
import com.draritra.process_flow.operation.script.InlineScriptOperation;
import com.draritra.process_flow.operation.script.ScriptOperation;
import com.draritra.process_flow.operation.utils.PayloadBuilderOperation;
import com.draritra.process_flow.operation.xmlparser.SchemaGenerator;
import com.draritra.process_flow.outbound_tracking.IUsageMetricsTracker;
import com.draritra.process_flow.outbound_tracking.OutboundUsageAnalyticsSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Script, XML parser, payload, log, message, dynamic input and shift operations run in flows
 * through LocalHost.
 */
public class OperationJobsTest {

    private static final String GREET = "(function execute(inputs, outputs){ outputs.greeting = 'Hi ' + inputs.name; "
        + "outputs.extra = 1; })(inputs, outputs);";

    /** Records every usage source the engine's operations report. */
    public static class Recorder implements IUsageMetricsTracker {
        static final List<Object> SOURCES = Collections.synchronizedList(new ArrayList<>());

        public void setTrackingInfo(String operationName) {
        }

        public void collect(OutboundUsageAnalyticsSource source) {
            SOURCES.add(source);
        }

        public void collect(FeatureUsageAnalyticsSource source) {
            SOURCES.add(source);
        }

        public String getMetrics() {
            return "";
        }

        public void moveMetricsTo(IUsageMetricsTracker toTracker) {
        }
    }

    static class Tracked extends HostModule {
        @Override
        public Class<? extends IUsageMetricsTracker> usageMetricsTrackerImpl() {
            return Recorder.class;
        }
    }

    /** Keeps "LEVEL message" lines. */
    static class Lines implements IPFLogger {
        final List<String> fLines = Collections.synchronizedList(new ArrayList<>());

        public void debug(String message) {
            fLines.add("DEBUG " + message);
        }

        public void info(String message) {
            fLines.add("INFO " + message);
        }

        public void warn(String message) {
            fLines.add("WARN " + message);
        }

        public void error(String message) {
            fLines.add("ERROR " + message);
        }
    }

    static ProcessPlan run(HostModule module, IPFLogger logger, IComponent... steps) {
        ActionFlow flow = new ActionFlow("f");
        IBlockBuilder<?> builder = flow.starts();
        for (IComponent step : steps) {
            builder = builder.andThen(step);
        }
        builder.ends();
        return new LocalHost(module, logger).start(flow.buildPlan(), new HashMap<>(), new EngineConfig());
    }

    static ProcessPlan run(IComponent... steps) {
        return run(new HostModule(), new HostLogger(), steps);
    }

    static OpStep script(String name, Class<? extends ScriptOperation> opClass, String script, String runTime) {
        OpStep step = new OpStep(name, opClass, "script", "required_run_time", "mid_selection_type", "name");
        step.input("script").value(script);
        step.input("required_run_time").value(runTime);
        step.input("mid_selection_type").value("any");
        step.input("name").value("Bob");
        step.addOutput("greeting");
        step.addOutput("note");
        return step;
    }

    static Object out(ProcessPlan plan, String op, String name) {
        return plan.operation("f." + op).output(name).value();
    }

    static String error(ProcessPlan plan, String op) {
        return plan.operation("f." + op).opError().message();
    }

    static Object runtimeEnv(ProcessPlan plan, String op) {
        return ((Map<?, ?>) plan.operation("f." + op).runtimeInfo().get("runtime_env")).get("runtimeEnvironment");
    }

    @Test
    public void scriptFillsDeclaredOutputs() {
        ProcessPlan plan = run(script("call", ScriptOperation.class, GREET, "vanilla"));
        assertEquals("Hi Bob", out(plan, "call", "greeting"));
        assertEquals("", out(plan, "call", "note"));
        assertEquals(null, plan.operation("f.call").output("extra"));
    }

    @Test
    public void inlineScriptReportsOneOutboundSource() {
        Recorder.SOURCES.clear();
        ProcessPlan plan = run(new Tracked(), new HostLogger(), script("call", InlineScriptOperation.class, GREET, "vanilla"));
        assertEquals("Hi Bob", out(plan, "call", "greeting"));
        List<OutboundUsageAnalyticsSource> sources = Recorder.SOURCES.stream()
            .filter(s -> s instanceof OutboundUsageAnalyticsSource).map(s -> (OutboundUsageAnalyticsSource) s)
            .filter(s -> "f.call".equals(s.integrationOpID())).collect(Collectors.toList());
        assertEquals(1, sources.size());
        assertEquals("flow", sources.get(0).callingArtifactType());
        assertEquals("global", sources.get(0).appScope());
    }

    @Test
    public void midScriptThenGlideShiftEndsOnGlide() {
        ProcessPlan plan = run(script("call", ScriptOperation.class, GREET, "mid"), new OpStep("shift", GlideShiftOperation.class));
        assertEquals("COMPLETE", plan.state().name());
        assertEquals("Hi Bob", out(plan, "call", "greeting"));
        assertEquals("MID", runtimeEnv(plan, "call"));
        assertEquals("GLIDE", runtimeEnv(plan, "shift"));
    }

    @Test
    public void scriptThatThrowsFailsTheOperation() {
        ProcessPlan plan = run(script("call", ScriptOperation.class, "throw new Error('boom');", "vanilla"));
        assertEquals("ERROR", plan.operation("f.call").state().name());
        assertTrue(error(plan, "call"), error(plan, "call").startsWith("Error: ") && error(plan, "call").contains("boom"));
    }

    static OpStep parser(String name, String schema, String xml) {
        OpStep step = new OpStep(name, XmlParserOperation.class, "target_schema", "source_data");
        step.input("target_schema").value(schema);
        step.input("source_data").value(xml);
        step.addOutput("order");
        return step;
    }

    @Test
    public void xmlParserFillsComplexObject() throws Exception {
        String xml = "<order no=\"9\"><id>7</id><item kind=\"k\"><sku>a</sku></item><item><sku>b</sku></item>"
            + "<items><n>x</n></items></order>";
        String schema = SchemaGenerator.generateSchemaFromString(xml, false).replace("[{\"xpath\":\"/order/id\"",
            "[{\"xpath\":\"/order/@no\",\"children\":[],\"name\":\"no\",\"type\":\"string\"},{\"xpath\":\"/order/id\"");
        ProcessPlan plan = run(parser("call", schema, xml));
        ComplexObject order = (ComplexObject) out(plan, "call", "order");
        assertEquals("b", order.getValue("array_of_item[1].item.sku").getValue());
        assertEquals("{\"no\":\"9\",\"id\":\"7\",\"array_of_item\":[{\"item\":{\"sku\":\"a\"}},{\"item\":{\"sku\":\"b\"}}],"
            + "\"items\":{\"n\":\"x\"}}", order.toString());
        assertTrue(plan.operation("f.call").output("order").displayValue().startsWith("{\n  \"no\" : \"9\",\n  \"id\" : \"7\","));
    }

    @Test
    public void xmlParserErrors() throws Exception {
        String schema = SchemaGenerator.generateSchemaFromString("<order><id>7</id></order>", false);
        assertTrue(error(run(parser("call", schema, "<order><id>7</order>")), "call")
            .startsWith("XmlParserOperation failed: Extraction of Complex Object failed"));
        assertTrue(error(run(parser("call", schema, "<other><x>1</x></other>")), "call")
            .contains("Core Transformation did not produce any result"));
        assertEquals("XmlParserOperation failed: Empty or null source data (XML)", error(run(parser("call", schema, "")), "call"));
    }

    static OpStep payload(String name, String format) {
        OpStep step = new OpStep(name, PayloadBuilderOperation.class, "name_value", "payload_format", "include_outer_structure",
            "emit_empty_structure", "parent_node", "namespace");
        step.input("name_value").value("{\"type\":\"t\",\"value\":[{\"name\":\"a\",\"value\":\"1\",\"attributes\":{}},"
            + "{\"name\":\"b\",\"value\":\"\",\"attributes\":{\"omit_if_empty\":true}},"
            + "{\"name\":\"c\",\"value\":\"x<y\",\"attributes\":{\"mandatory\":\"true\"}}]}");
        step.input("payload_format").value(format);
        step.input("include_outer_structure").value(true);
        step.input("emit_empty_structure").value(false);
        step.input("parent_node").value("req");
        step.input("namespace").value("ns");
        step.addOutput("payload");
        return step;
    }

    @Test
    public void payloadBuilderWritesJsonAndXml() {
        ProcessPlan plan = run(payload("json", "json"), payload("xml", "xml"));
        assertEquals("{\"a\":\"1\",\"c\":\"x<y\"}", out(plan, "json", "payload"));
        assertEquals("<req><ns:a>1</ns:a><ns:c>x&lt;y</ns:c></req>", out(plan, "xml", "payload"));
    }

    @Test
    public void logWritesAtTheGivenLevel() {
        OpStep warn = new OpStep("warn", LogOperation.class);
        warn.input("log_level").value("warn");
        warn.input("log_message").value("disk low");
        OpStep upper = new OpStep("upper", LogOperation.class);
        upper.input("log_level").value("ERROR");
        upper.input("log_message").value("not an error");
        Lines lines = new Lines();
        run(new HostModule(), lines, warn, upper);
        assertEquals(1, lines.fLines.stream().filter(l -> l.contains("disk low")).count());
        assertTrue(lines.fLines.contains("WARN disk low"));
        assertTrue(lines.fLines.contains("INFO not an error"));
    }

    @Test
    public void messageGenerateGreets() {
        OpStep step = new OpStep("call", MessageGenerateOperation.class);
        step.input("input").value("Ann");
        assertEquals("Hello world. Ann", out(run(step), "call", "message"));
    }

    @Test
    public void dynamicInputReportsFeatureUse() {
        Recorder.SOURCES.clear();
        run(new Tracked(), new HostLogger(), new OpStep("call", DynamicInputOperation.class));
        List<FeatureUsageAnalyticsSource> features = Recorder.SOURCES.stream()
            .filter(s -> s instanceof FeatureUsageAnalyticsSource).map(s -> (FeatureUsageAnalyticsSource) s)
            .collect(Collectors.toList());
        assertEquals(1, features.size());
        assertEquals("com.glide.hub.dynamic_inputs", features.get(0).getPluginId());
        assertEquals("FEATURE", features.get(0).requestType());
    }
}
