package com.draritra.process_flow.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.serialization.PlanProxy;
import com.draritra.process_flow.engine.serialization.filter.val.dedupe.IDedupeConstants;
import com.draritra.process_flow.engine.stages.IProcessStageListener;
import com.draritra.process_flow.engine.steps.CallBlockStep;
import com.draritra.process_flow.engine.steps.SavePlanStep;
import com.draritra.process_flow.engine.steps.SetOutputsStep;
import com.draritra.process_flow.engine.subflow.InlinedSubFlowBlock;
import com.draritra.process_flow.engine.test.ISimple;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.host.HostLogger;
import com.draritra.process_flow.host.HostModule;
import com.draritra.process_flow.host.OpStep;
import com.draritra.process_flow.model.Action;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.ActionStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.EnvironmentStatus;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.model.OriginIdAndType;
import com.draritra.process_flow.model.OriginType;
import com.draritra.process_flow.model.Signature;
import com.draritra.process_flow.model.test.TestActionStepError;
import com.draritra.process_flow.model.test.TestActionStepPass;
import com.draritra.process_flow.model.test.TestFlowFactory;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;
import com.draritra.process_flow.val.ValMap;
import com.draritra.process_flow.val.transform.Coerce;
import com.draritra.process_flow.val.transform.Concat;
import com.draritra.process_flow.val.transform.ConditionalExpression;
import com.draritra.process_flow.val.transform.Equals;
import com.draritra.process_flow.val.transform.Substring;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * One test per engine job, run through LocalHost as a host would: build, start, send, read the plan.
 */
public class EngineJobsTest {

    private static final EngineConfig CFG = new EngineConfig();

    private static Map<String, InVal> in(Object... nameValues) {
        Map<String, InVal> inputs = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            inputs.put((String) nameValues[i], new InVal(nameValues[i + 1]));
        }
        return inputs;
    }

    private static ProcessPlan run(LocalHost host, Block<?> flow, Object... nameValues) {
        return host.start(flow.buildPlan(), in(nameValues), CFG);
    }

    private static ProcessPlan run(Block<?> flow, Object... nameValues) {
        return run(new LocalHost(new HostModule()), flow, nameValues);
    }

    private static Object out(ProcessPlan plan, String opId, String name) {
        return plan.operation(opId).output(name).value();
    }

    private static OpState state(ProcessPlan plan, String opId) {
        return plan.operation(opId).state();
    }

    private static <T extends IComponent> Block<T> block(String name, IComponent part) {
        Block<T> block = new Block<>(name, new OriginIdAndType(name, OriginType.FLOWLOGIC));
        block.starts().andThen(part).ends();
        return block;
    }

    private static TestActionStepPass pass(String name, Object in) {
        TestActionStepPass step = new TestActionStepPass(name);
        if (in instanceof OutVal) {
            step.passIn().value((OutVal) in);
        } else {
            step.passIn().value(in);
        }
        return step;
    }

    private static List<String> opIds(ProcessPlan plan, String prefix) {
        return plan.operations().stream().map(OpDatum::id).filter(id -> id.startsWith(prefix)).sorted()
            .collect(Collectors.toList());
    }

    /** Upper-cases its text and reports the plan id the run was started for. */
    public static class UpperOp extends Operation {
        protected UpperOp(OpDatum opData, IExecutionContext context) {
            super(opData, context);
        }

        @ValInfo(name = "text")
        public InVal text() {
            return input("text");
        }

        @ValInfo(name = "upper")
        public OutVal upper() {
            return output("upper");
        }

        @ValInfo(name = "planId")
        public OutVal runPlanId() {
            return output("planId");
        }

        @Override
        protected void run() {
            upper().value(((String) text().value()).toUpperCase());
            output("planId").value(ProcessAutomation.getCurrentPlanId());
        }
    }

    /** Asks the GLIDE host to cancel the plan it is running. */
    public static class CancelOp extends Operation {
        protected CancelOp(OpDatum opData, IExecutionContext context) {
            super(opData, context);
        }

        @Override
        protected void run() {
            executionContext().getInstance(HostModule.class).host(Environment.GLIDE).cancel("enough");
        }
    }

    /** The same, from an op that runs on MID. */
    public static class MidCancelOp extends CancelOp {
        protected MidCancelOp(OpDatum opData, IExecutionContext context) {
            super(opData, context);
        }

        @Override
        public PAEnvironment getEnvironment() {
            return new PAEnvironment(Environment.MID);
        }
    }

    /** Reports the states of f.pick, f.save and f.pack in the plan the GLIDE host keeps now. */
    public static class ProbeOp extends Operation {
        protected ProbeOp(OpDatum opData, IExecutionContext context) {
            super(opData, context);
        }

        @ValInfo(name = "kept")
        public OutVal kept() {
            return output("kept");
        }

        @Override
        protected void run() {
            ProcessPlan kept = executionContext().getInstance(HostModule.class).host(Environment.GLIDE).plan();
            kept().value(Stream.of("f.pick", "f.save", "f.pack").map(id -> kept.operation(id).state().name())
                .collect(Collectors.joining("/")));
        }
    }

    // jobs 1, 3, 4: build, compile, run and read the results
    @Test
    public void buildsCompilesAndRunsAFlow() {
        ProcessPlan compiled = TestFlowFactory.glideOnly().buildPlan();
        assertEquals(ProcessState.WAITING, compiled.state());
        assertNull(compiled.id());

        ProcessPlan plan = new LocalHost(new HostModule()).start(compiled, in("anInput", "hello"), CFG);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("hello", out(plan, "glideOnly./start", "anInput"));
        String a = "glideOnly.actionA.stepB's output";
        assertEquals(a, out(plan, "glideOnly.actionA./end", "A String Output"));
        assertEquals(a, plan.operation("glideOnly.actionB./start").input("A String Input").value());
        assertEquals(OpState.COMPLETE, state(plan, "glideOnly./end"));
    }

    @Test
    public void aThrowingOpFailsItselfAndThePlan() {
        Signature signature = new Signature(ISimple.class);
        signature.addInput("myException", new OpException("boom"));
        ActionFlow flow = new ActionFlow("f");
        flow.starts().andThen(new TestActionStepError("bad", signature)).ends();

        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals(OpState.ERROR, state(plan, "f.bad"));
        assertEquals("boom", plan.operation("f.bad").opError().message());
        assertEquals(OpState.NOT_READY, state(plan, "f./end"));
    }

    // job 2: custom step and op
    @Test
    public void runsACustomStepAndOp() {
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("t");
        OpStep up = new OpStep("up", UpperOp.class);
        up.input("text").value(flow.fromInput("t"));
        flow.starts().andThen(up).ends();

        ProcessPlan plan = run(flow, "t", "abc");
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("ABC", out(plan, "f.up", "upper"));
        assertEquals(plan.id(), out(plan, "f.up", "planId"));
    }

    // job 5: wait for a message
    @Test
    public void waitsForAMessageAndResumesWithItsParameters() {
        Message go = new Message("/go");
        go.addParameter("p");
        ActionFlow flow = new ActionFlow("f");
        flow.starts().waitsFor(go).andThen(pass("s", go.parameter("p"))).ends();
        LocalHost host = new LocalHost(new HostModule());

        ProcessPlan plan = run(host, flow);
        assertEquals(ProcessState.WAITING, plan.state());
        assertEquals(OpState.NOT_READY, state(plan, "f.s"));
        assertEquals(ProcessState.WAITING, host.send("f./other", in("p", "x"), CFG).state());

        plan = host.send("f./go", in("p", "v", "extra", "e", "__flowX", "f"), CFG);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("v", out(plan, "f.s", "Pass Out"));
        // an undeclared parameter joins the message op, unless it is a framework one
        assertEquals("e", plan.operation("f./go").input("extra").value());
        assertNull(plan.operation("f./go").input("__flowX"));
        // a terminal plan ignores messages
        assertEquals("v", out(host.send("f./go", in("p", "w"), CFG), "f.s", "Pass Out"));
    }

    // job 6: handler block; the containing /end waits for it; a routed message reaches it
    @Test
    public void runsAHandlerBlockPerMessageAndWaitsForIt() {
        Message inner = new Message("/inner");
        inner.addParameter("z");
        Block<ActionStep> handler = new Block<>("handler", null);
        handler.addInput("x");
        handler.addOutput("y");
        TestActionStepPass s = new TestActionStepPass("s");
        s.passIn().value("{0}+{1}", handler.fromInput("x"), inner.parameter("z"));
        handler.result("y").value(s.passOut());
        handler.starts().waitsFor(inner).andThen(s).ends();
        ActionFlow flow = new ActionFlow("f");
        flow.starts().waitsFor(new Message("/hook", handler)).ends();
        LocalHost host = new LocalHost(new HostModule());
        run(host, flow);

        ProcessPlan plan = host.send("f./hook", in("x", "1"), CFG);
        assertNotNull(plan.operation("f.handler$1"));
        assertEquals(ProcessState.WAITING, plan.state());

        ValMap parameters = ValMap.of(Collections.singletonMap("z", "2"));
        plan = host.send("f.handler$1=>>>handler./inner", in("parameters", parameters), CFG);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("1+2", out(plan, "f.handler$1", "y"));
    }

    // job 7: if / else if / else
    @Test
    public void runsTheFirstTrueBranchOnly() {
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("n");
        flow.starts()
            .ifThis(new Equals(flow.fromInput("n"), 1)).thenDo(block("one", pass("s", "1")))
            .elseIf(new Equals(flow.fromInput("n"), 2)).thenDo(block("two", pass("s", "2")))
            .elseDo(block("other", pass("s", "?"))).endIf()
            .ends();

        ProcessPlan plan = run(flow, "n", 2);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(OpState.COMPLETE, state(plan, "f.If$1.two.s"));
        assertEquals(OpState.NOT_READY, state(plan, "f.If$1.one.s"));
        assertEquals(OpState.NOT_READY, state(plan, "f.If$1.other.s"));
    }

    // job 8: for each
    @Test
    public void runsTheBodyOncePerItemInOrder() {
        ProcessPlan plan = run(forEachFlow(), "items", new ArrayList<>(Arrays.asList("a", "b", "c")));
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(Arrays.asList("f.ForEach$1.item$1", "f.ForEach$1.item$2", "f.ForEach$1.item$3"),
            opIds(plan, "f.ForEach$1.item$"));
        // each item's own body plan: the item$N ops share the block's output values, which the loops read
        assertEquals("a#1", out(body(plan, "f.ForEach$1.item$1"), "body.s", "Pass Out"));
        assertEquals("c#3", out(body(plan, "f.ForEach$1.item$3"), "body.s", "Pass Out"));
    }

    private static ProcessPlan body(ProcessPlan plan, String callBlockId) {
        return (ProcessPlan) plan.operation(callBlockId).input("block").value();
    }

    private static ActionFlow forEachFlow() {
        Block<Action> body = new Block<>("body", null);
        body.addInput("item");
        body.addInput("index");
        body.addOutput("out");
        TestActionStepPass s = new TestActionStepPass("s");
        s.passIn().value("{0}#{1}", body.fromInput("item"), body.fromInput("index"));
        body.result("out").value(s.passOut());
        body.starts().andThen(s).ends();
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("items");
        flow.starts().forEach("item", "index").in(flow.fromInput("items")).doThis(body).ends();
        return flow;
    }

    // job 9: do until
    @Test
    public void repeatsTheBodyUntilTheCountOrFailsAtTheLimit() {
        ActionFlow flow = new ActionFlow("f");
        flow.starts().doThis(EngineJobsTest.<Action>block("body", pass("s", "x"))).times(3).ends();
        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(3, opIds(plan, "f.DoUntil$1.item$").size());

        List<String> errors = new ArrayList<>();
        flow = new ActionFlow("f");
        flow.starts().doThis(EngineJobsTest.<Action>block("body", pass("s", "x"))).withLimit(2).until(new OutVal(false)).ends();
        plan = run(new LocalHost(new HostModule(), new RecordingLogger(errors)), flow);
        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals(2, opIds(plan, "f.DoUntil$1.item$").size());
        assertTrue(errors.toString(), errors.contains("max iteration limit exceeded"));
    }

    /** Keeps the error lines of a run. */
    static class RecordingLogger extends HostLogger {
        private final List<String> fErrors;

        RecordingLogger(List<String> errors) {
            fErrors = errors;
        }

        @Override
        public void error(String message) {
            fErrors.add(message);
        }
    }

    /** Records each stage it is told about. */
    public static class StageRecorder implements IProcessStageListener {
        static final List<String> SEEN = new ArrayList<>();

        @Override
        public void update(ProcessStage stage) {
            SEEN.add(stage.stage().value() + ":" + stage.status());
        }
    }

    // job 10: parallel branches
    @Test
    public void runsBothBranchesBeforeTheJoin() {
        ActionFlow flow = new ActionFlow("f");
        flow.starts().branch("br").add(block("b1", pass("s", "1"))).add(block("b2", pass("s", "2"))).join().ends();
        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.COMPLETE, plan.state());
        int join = plan.operation("f.Branch$1./end").executionOrder();
        assertTrue(join > plan.operation("f.Branch$1.b1.s").executionOrder());
        assertTrue(join > plan.operation("f.Branch$1.b2.s").executionOrder());
    }

    // job 11: stages, stage errors, listener
    @Test
    public void tracksStagesAndStageErrors() {
        StageRecorder.SEEN.clear();
        ProcessPlan plan = run(TestFlowFactory.simpleStages().withStageListener(new StageRecorder()));
        assertEquals("[a:complete, b:complete, c:complete]", stages(plan));
        assertEquals(Arrays.asList("a:in_progress", "b:in_progress", "c:in_progress"), StageRecorder.SEEN);

        plan = run(TestFlowFactory.errorStages(), "anInput", true);
        assertEquals("[a:error, b:complete]", stages(plan));
        plan = run(TestFlowFactory.errorStages(), "anInput", false);
        assertEquals("[a:complete, b:complete]", stages(plan));
        assertEquals(OpState.NOT_READY, state(plan, "glideOnly.If$2.Error Situation.ErrorStage$1"));
    }

    private static String stages(ProcessPlan plan) {
        return plan.stages().stream().map(s -> s.stage().value() + ":" + s.status()).collect(Collectors.toList()).toString();
    }

    // job 12: exit
    @Test
    public void exitWithAReasonFailsAndWithoutOneCompletes() {
        ActionFlow flow = new ActionFlow("f");
        flow.starts().andThen(pass("a", "1")).exit(new OutVal("stop")).andThen(pass("b", "2")).ends();
        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals(OpState.COMPLETE, state(plan, "f.a"));
        assertEquals(OpState.NOT_READY, state(plan, "f.b"));
        assertEquals(OpState.NOT_READY, state(plan, "f./end"));

        // a called block passes the exit up: the flow completes without its later steps
        Block<ActionStep> exits = new Block<>("exits", null);
        exits.starts().exit(null).ends();
        flow = new ActionFlow("f");
        flow.starts().andThen(new CallBlockStep("call", exits, null)).andThen(pass("b", "2")).ends();
        plan = run(flow);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(OpState.NOT_READY, state(plan, "f.b"));
        assertEquals(OpState.COMPLETE, state(plan, "f./end"));
    }

    // job 13: flow outputs through SetOutputsStep, from a called block up to the flow's /end
    @Test
    public void setsFlowOutputsFromAStep() {
        Map<String, InVal> outputs = Collections.singletonMap("r", new InVal("v"));
        ActionFlow flow = new ActionFlow("f");
        flow.addOutput("r");
        flow.starts().andThen(new CallBlockStep("call", block("called", new SetOutputsStep("main", outputs)), null)).ends();
        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("v", plan.outputs().get("r").value());
    }

    // job 14: call a block
    @Test
    public void callsABlockWithParametersAndReadsItsOutputs() {
        Block<ActionStep> called = new Block<>("called", null);
        called.addInput("x");
        called.addOutput("y");
        TestActionStepPass s = pass("s", called.fromInput("x"));
        called.result("y").value(s.passOut());
        called.starts().andThen(s).ends();
        TestActionStepPass a = pass("a", "from a");
        InVal x = new InVal();
        x.value(a.passOut());
        ActionFlow flow = new ActionFlow("f");
        flow.starts().andThen(a).andThen(new CallBlockStep("call", called, Collections.singletonMap("x", x))).ends();

        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("from a", out(plan, "f.call", "y"));
    }

    // job 15: sub-flow, which an exit inside stops alone
    @Test
    public void runsAnInlinedSubFlow() {
        ActionFlow sub = new ActionFlow("sub");
        sub.addInput("s");
        sub.addOutput("o");
        TestActionStepPass step = pass("s", sub.fromInput("s"));
        sub.result("o").value(step.passOut());
        sub.starts().andThen(step).exit(null).ends();
        InlinedSubFlowBlock inlined = new InlinedSubFlowBlock("subBlock", new OriginIdAndType("sub", OriginType.SUBFLOW));
        inlined.input("flow").value(sub.buildPlan());
        inlined.input("parameters").value(ValMap.of(Collections.singletonMap("s", "in sub")));
        inlined.input("runAs").value(RunAs.system);
        inlined.assemble();
        ActionFlow flow = new ActionFlow("f");
        flow.starts().andThen(inlined).andThen(pass("after", "x")).ends();

        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("in sub", out(plan, "f.subBlock.callSub", "o"));
        // the sub-flow's exit stops only the sub-flow
        assertEquals(OpState.COMPLETE, state(plan, "f.after"));
        assertTrue(plan.operation("f.subBlock.callSub").input("block").rawValue() instanceof PlanProxy);
    }

    /** Host services recording what the engine hands them. */
    public static class Services implements ICallBlockRemover, ITransactionCancellationProvider {
        static final List<String> REMOVED = new ArrayList<>();
        static boolean sCancelled;

        @Override
        public void removeCallBlock(OpDatum op, ProcessPlan plan) {
            REMOVED.add(op.id());
        }

        @Override
        public boolean isCancelled() {
            return sCancelled;
        }
    }

    /** HostModule with the recording services bound. */
    public static class ServicesModule extends HostModule {
        @Override
        public Class<? extends ICallBlockRemover> callBlockRemover() {
            return Services.class;
        }

        @Override
        public Class<? extends ITransactionCancellationProvider> trasactionCancellationProvider() {
            return Services.class;
        }
    }

    @Before
    public void clearServices() {
        Services.REMOVED.clear();
        Services.sCancelled = false;
    }

    // job 17: save mid-run; a save inside a called block does not replace the host's plan
    @Test
    public void savesThePlanAfterTheSaveStep() {
        Block<ActionStep> called = new Block<>("called", null);
        called.starts().andThen(new SavePlanStep("save")).andThen(new OpStep("probe", ProbeOp.class)).ends();
        ActionFlow flow = new ActionFlow("f");
        flow.starts().andThen(pass("pick", "1")).andThen(new SavePlanStep("save"))
            .andThen(new CallBlockStep("call", called, null)).andThen(pass("pack", "2")).ends();
        ProcessPlan plan = run(flow);
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("COMPLETE/COMPLETE/NOT_READY", out(body(plan, "f.call"), "called.probe", "kept"));
    }

    // job 17: persist, restore, clone, PlanProxy document
    @Test
    public void persistsRestoresAndClonesAPlan() {
        ProcessPlan plan = run(TestFlowFactory.glideOnly(), "anInput", "hello");
        String a = "glideOnly.actionA./end";
        for (ProcessPlan copy : Arrays.asList(ProcessPlan.fromJSON(plan.toJSON()), plan.clone(),
            ProcessPlan.fromJSON(new PlanProxy(plan).toString()))) {
            assertEquals(plan.id(), copy.id());
            assertEquals(ProcessState.COMPLETE, copy.state());
            assertEquals(plan.operations(), copy.operations());
            assertEquals(out(plan, a, "A String Output"), out(copy, a, "A String Output"));
        }
    }

    // job 17: the host's properties turn the dedupe on
    @Test
    public void storesARepeatedLongStringOnceWhenTheHostSaysSo() {
        String big = String.join("", Collections.nCopies(700, "x"));
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("big");
        flow.starts().andThen(pass("s", flow.fromInput("big"))).andThen(pass("t", flow.fromInput("big"))).ends();
        System.setProperty(IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS, "true");
        System.setProperty(IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_MIN_LENGTH, "300");
        try {
            String json = run(flow, "big", big).toJSON();
            assertEquals(json.indexOf(big), json.lastIndexOf(big));
            ProcessPlan restored = ProcessPlan.fromJSON(json);
            for (Object copy : Arrays.asList(out(restored, "f./start", "big"), out(restored, "f.s", "Pass Out"),
                out(restored, "f.t", "Pass Out"), restored.operation("f.t").input("Pass In").value())) {
                assertEquals(big, copy);
            }
        } finally {
            System.clearProperty(IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_STRINGS);
            System.clearProperty(IDedupeConstants.COM_SNC_PROCESS_FLOW_ENGINE_SERIALIZATION_DEDUPE_MIN_LENGTH);
        }
        String json = run(flow, "big", big).toJSON();
        assertTrue(json.indexOf(big) < json.lastIndexOf(big));
    }

    // job 18: GLIDE and MID
    @Test
    public void shiftsToMidAndBack() {
        ProcessPlan plan = run(TestFlowFactory.mixedGlideMid());
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(EnvironmentStatus.NONE, plan.getEnvironmentStatus());
        assertEquals("{runtimeEnvironment=MID, midServerName=local_mid}", runtimeEnv(plan, "mixed.actionB.mockStep"));
        assertEquals("{runtimeEnvironment=GLIDE, midServerName=null}", runtimeEnv(plan, "mixed.actionA.stepB"));
    }

    private static String runtimeEnv(ProcessPlan plan, String opId) {
        return new ObjectMapper().convertValue(plan.operation(opId).runtimeInfo().get(Operation.RUNTIME_ENVIRONMENT), Map.class)
            .toString();
    }

    // job 19: cancel, on GLIDE or on MID; the next start on the same host runs
    @Test
    public void cancelStopsAfterTheCurrentOp() {
        LocalHost host = new LocalHost(new HostModule());
        for (Class<? extends Operation> cancel : Arrays.asList(CancelOp.class, MidCancelOp.class)) {
            ActionFlow flow = new ActionFlow("f");
            flow.starts().andThen(new OpStep("stop", cancel)).andThen(pass("b", "x")).ends();
            ProcessPlan plan = run(host, flow);
            assertEquals(ProcessState.CANCELLED, plan.state());
            assertEquals(OpState.COMPLETE, state(plan, "f.stop"));
            assertEquals(OpState.NOT_READY, state(plan, "f.b"));
        }
        assertEquals(ProcessState.COMPLETE, run(host, TestFlowFactory.glideOnly(), "anInput", "hello").state());
    }

    @Test
    public void aFailureInACancelledTransactionCancelsTheEngineTree() {
        Services.sCancelled = true;
        Signature signature = new Signature(ISimple.class);
        signature.addInput("myException", new OpException("boom"));
        Block<ActionStep> called = block("called", new TestActionStepError("bad", signature));
        ActionFlow flow = new ActionFlow("f");
        flow.starts().andThen(new CallBlockStep("call", called, null)).ends();
        ProcessPlan plan = run(new LocalHost(new ServicesModule()), flow);
        assertEquals(ProcessState.CANCELLED, plan.state());
        assertEquals(ProcessState.CANCELLED, body(plan, "f.call").state());
    }

    // job 20: value transforms and templates, through the plan's JSON (their rules: TransformRulesTest)
    @Test
    public void evaluatesTransformsAndTemplates() {
        ActionFlow flow = new ActionFlow("f");
        flow.addInput("s");
        flow.addInput("n");
        OutVal s = flow.fromInput("s");
        OutVal n = flow.fromInput("n");
        Map<String, IOutVal> transforms = new HashMap<>();
        transforms.put("cat", new Concat(s, "!", "?"));
        transforms.put("cond", new ConditionalExpression("{0}=hello world^{1}>=2", s, n));
        transforms.put("sub", new Substring(s, 0, 5));
        transforms.forEach((name, transform) -> {
            flow.addOutput(name);
            flow.result(name).value(transform);
        });
        flow.addOutput("tpl");
        flow.result("tpl").value("x {0} {1}", s, n);
        // dates coerced into step inputs
        flow.addInput("at");
        flow.addInput("atTime");
        TestActionStepPass day = new TestActionStepPass("day");
        day.passIn().value(new Coerce(flow.fromInput("at"), "DO"));
        TestActionStepPass time = new TestActionStepPass("time");
        time.passIn().value(new Coerce(flow.fromInput("atTime"), "DT"));
        flow.starts().andThen(day).andThen(time).ends();

        ProcessPlan plan = run(flow, "s", "hello world", "n", 3, "at", "2024-02-29", "atTime", "2024-02-29 13:45:00");
        assertEquals(ProcessState.COMPLETE, plan.state());
        Map<String, Object> outputs = new HashMap<>();
        plan.outputs().forEach((name, v) -> outputs.put(name, v.value()));
        assertEquals("{cat=hello world!?, cond=true, sub=hello, tpl=x hello world 3}",
            new TreeMap<>(outputs).toString());
        assertEquals(LocalDate.of(2024, 2, 29), out(plan, "f.day", "Pass Out"));
        assertEquals(LocalDateTime.of(2024, 2, 29, 13, 45), out(plan, "f.time", "Pass Out"));
    }

    // job 21: dropping finished call blocks
    @Test
    public void dropsFinishedCallBlocks() {
        ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        ProcessPlan plan = new LocalHost(new ServicesModule()).start(forEachFlow().buildPlan(), in("items", items),
            new EngineConfig(true, "system", RunFlowIn.background, Reporting.ON));
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(Collections.emptyList(), opIds(plan, "f.ForEach$1.item$"));
        assertEquals(Collections.emptyList(), Services.REMOVED);

        plan = run(new LocalHost(new ServicesModule()), forEachFlow(), "items", items);
        assertEquals(2, opIds(plan, "f.ForEach$1.item$").size());
        assertEquals(Arrays.asList("f.ForEach$1.item$1", "f.ForEach$1.item$2"), Services.REMOVED);
    }
}
