package com.draritra.process_flow.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.model.Action;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.operation.LogOperation;
import com.draritra.process_flow.operation.script.ScriptOperation;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.transform.CODotWalker;
import com.draritra.process_flow.val.transform.COValTemplate;
import com.draritra.process_flow.val.transform.DynamicCOValTemplate;
import com.draritra.process_flow.val.transform.PillTransformation;
import com.draritra.process_flow.val.transform.config.TransformationConfiguration;
import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.AdapterRule;
import com.glide.transform.adapter.config.IFlowAdapterRule;

import java.util.HashMap;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Complex-object values in flows run through LocalHost: value templates, pill transformations,
 * and complex objects and collections kept in the plan's JSON and iterated by a for-each.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComplexObjectJobsTest {

    private static final String ORDER_TYPE = "{\"kind\":\"schema\",\"namespace\":\"t\",\"name\":\"order\","
        + "\"fields\":[{\"name\":\"id\",\"type\":\"string\"}]}";

    /** Upper-cases the text of its input. */
    public static class Upper extends AdapterRule implements IFlowAdapterRule {
        public Upper(String id, String ruleType, Map<String, ?> parameters) {
            super(id, ruleType, parameters);
        }

        @Override
        public ConverterResult evaluate(Object value) {
            return new ConverterResult(String.valueOf(value).toUpperCase());
        }
    }

    private static ComplexObject order(String id) throws Exception {
        return ComplexObject.deserialize("{\"@co\":\"object\",\"name\":\"order\",\"type\":" + ORDER_TYPE
            + ",\"value\":{\"id\":\"" + id + "\"}}").getComplexObject();
    }

    private static ProcessPlan start(LocalHost host, ActionFlow flow, Object... nameValues) {
        Map<String, InVal> inputs = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            inputs.put((String) nameValues[i], new InVal(nameValues[i + 1]));
        }
        return host.start(flow.buildPlan(), inputs, new EngineConfig());
    }

    private static OpStep script(String script, String... inputs) {
        String[] names = new String[inputs.length + 2];
        names[0] = "script";
        names[1] = "required_run_time";
        System.arraycopy(inputs, 0, names, 2, inputs.length);
        OpStep step = new OpStep("call", ScriptOperation.class, names);
        step.input("script").value(script);
        step.input("required_run_time").value("vanilla");
        return step;
    }

    private static PillTransformation upper(OutVal source, String adapter, boolean useDisplayValue) {
        return new PillTransformation(source, new TransformationConfiguration.Builder(adapter)
            .withParameter(new HashMap<>()).build(), useDisplayValue);
    }

    @Test
    public void templatesAndPillFillScriptInputs() throws Exception {
        ComplexObject template = ComplexObject.deserialize("{\"@co\":\"object\",\"name\":\"g\",\"type\":{\"kind\":\"schema\","
            + "\"namespace\":\"t\",\"name\":\"g\",\"fields\":[{\"name\":\"greeting\",\"type\":\"string\",\"facets\":{\"default\":"
            + "{\"mapped\":\"{\\\"greeting\\\":\\\"Hello {0} and {1}\\\"}\"}}}]},\"value\":{}}").getComplexObject();
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("first");
        flow.addInput("second");
        flow.addInput("json");
        flow.addInput("order");
        OpStep step = script("outputs.greeting = inputs.co.greeting; outputs.dyn = inputs.dyn.id; outputs.id = inputs.id;"
            + " outputs.shout = inputs.shout;", "co", "dyn", "id", "shout");
        step.input("co").value(new COValTemplate(new OutVal(template)), flow.fromInput("first"), flow.fromInput("second"));
        step.input("dyn").value(new DynamicCOValTemplate(new OutVal(order("0"))), flow.fromInput("json"));
        step.input("id").value(new CODotWalker(flow.fromInput("order"), "id"));
        step.input("shout").value(upper(flow.fromInput("order"), Upper.class.getName(), true));
        for (String name : new String[] {"greeting", "dyn", "id", "shout"}) {
            step.addOutput(name);
        }
        flow.starts().andThen(step).ends();
        ProcessPlan plan = start(new LocalHost(new HostModule()), flow, "first", "Bob", "second", "Ann", "json", "{\"id\":\"1\"}",
            "order", order("7"));
        assertEquals("COMPLETE", plan.state().name());
        Map<String, OutVal> outputs = plan.operation("f.call").outputs();
        assertEquals("Hello Bob and Ann", outputs.get("greeting").value());
        assertEquals("1", outputs.get("dyn").value());
        assertEquals("7", outputs.get("id").value());
        // the display value (pretty JSON) went through the adapter, after the plan's JSON round trip
        assertEquals("{\n  \"ID\" : \"7\"\n}", outputs.get("shout").value());
    }

    @Test
    public void pillWithUnknownAdapterFailsTheStep() throws Exception {
        assertEquals("no.such.Adapter", pillError("no.such.Adapter"));
        // no adapter class named: the report of the failure is the step's error
        assertTrue(pillError(null).startsWith("Error in executing transformer"));
    }

    private static String pillError(String adapter) {
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("first");
        OpStep step = script("outputs.x = inputs.x;", "x");
        step.input("x").value(upper(flow.fromInput("first"), adapter, false));
        flow.starts().andThen(step).ends();
        ProcessPlan plan = start(new LocalHost(new HostModule()), flow, "first", "abc");
        assertEquals("ERROR", plan.operation("f.call").state().name());
        return plan.operation("f.call").opError().message();
    }

    // runs first (name order), on this class's own JVM: the module's converters are in place before
    // the first plan is kept
    @Test
    public void keptObjectAndCollectionAreIteratedByForEach() throws Exception {
        ComplexObjectCollection orders = ComplexObjectCollection.deserialize("{\"@co\":\"collection\",\"type\":{\"kind\":"
            + "\"list\",\"element\":" + ORDER_TYPE + "},\"value\":[{\"id\":\"a\"},{\"id\":\"b\"}]}").getComplexCollection();
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("order");
        flow.addInput("orders");
        OpStep step = script("outputs.id = inputs.order.id;", "order");
        step.input("order").value(flow.fromInput("order"));
        step.addOutput("id");
        Block<Action> body = new Block<>("body", null);
        body.addInput("item");
        OpStep log = new OpStep("log", LogOperation.class);
        log.input("log_level").value("warn");
        log.input("log_message").value(body.fromInput("item"));
        body.starts().andThen(log).ends();
        flow.starts().waitsFor(new Message("/go")).andThen(step).forEach("item").in(flow.fromInput("orders")).doThis(body).ends();
        OperationJobsTest.Lines lines = new OperationJobsTest.Lines();
        LocalHost host = new LocalHost(new HostModule(), lines);
        assertEquals("WAITING", start(host, flow, "order", order("7"), "orders", orders).state().name());
        ProcessPlan plan = host.send("f./go", null, new EngineConfig());
        assertEquals("COMPLETE", plan.state().name());
        assertEquals("7", plan.operation("f.call").output("id").value());
        assertEquals("2", plan.operation("f.ForEach$1.itemIterator").output("iterationCount").value());
        assertTrue(lines.fLines.contains("WARN {\n  \"id\" : \"a\"\n}"));
        assertTrue(lines.fLines.contains("WARN {\n  \"id\" : \"b\"\n}"));
    }
}
