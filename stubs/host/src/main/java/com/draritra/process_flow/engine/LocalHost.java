// Stand-in for the host platform (GLIDE) and its remote agent (MID) that load the engine: keeps one
// plan as JSON between runs, builds the engine with the injector from HostModule, and runs it.
package com.draritra.process_flow.engine;

import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.engine.logging.IPFLogger;
import com.draritra.process_flow.host.HostLogger;
import com.draritra.process_flow.host.HostModule;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.model.test.TestFlowFactory;
import com.draritra.process_flow.val.InVal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Injector;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs plans as the host would. A GLIDE host creates its MID peer; both register with the module,
 * whose environment shifter hands a plan from one to the other.
 */
public class LocalHost extends ProcessAutomation {

    public static final String MID_NAME = "local_mid";

    /** Message the host sends to a plan it takes over from the other side: no op listens to it. */
    public static final String RESUME = "/resume";

    /** The host running a plan on this thread: the innermost, when one side hands a plan to the other. */
    static final ThreadLocal<LocalHost> RUNNING = new ThreadLocal<>();

    private final HostModule fModule;
    private final PAEnvironment fEnvironment;
    private final AtomicReference<ProcessEngineMonitor> fMonitor;
    private String fPlanJson;
    private EngineConfig fEngineConfig = new EngineConfig();

    public LocalHost(HostModule module) {
        this(module, new HostLogger());
    }

    public LocalHost(HostModule module, IPFLogger logger) {
        this(module, logger, new PAEnvironment(Environment.GLIDE), new AtomicReference<>(new ProcessEngineMonitor()));
        new LocalHost(module, logger, new PAEnvironment(Environment.MID, MID_NAME), fMonitor);
    }

    private LocalHost(HostModule module, IPFLogger logger, PAEnvironment environment,
        AtomicReference<ProcessEngineMonitor> monitor) {
        super(logger);
        fModule = module;
        fMonitor = monitor;
        fEnvironment = environment;
        module.register(this);
    }

    public Environment environment() {
        return fEnvironment.getEnv();
    }

    /**
     * Gives the compiled plan an id, keeps it and runs its start with the inputs, under a new
     * monitor that this host and its peer share.
     */
    public synchronized ProcessPlan start(ProcessPlan compiled, Map<String, InVal> inputs, EngineConfig engineConfig) {
        try {
            ObjectNode node = (ObjectNode) new ObjectMapper().readTree(compiled.toJSON());
            node.put("id", UUID.randomUUID().toString());
            fPlanJson = node.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        fMonitor.set(new ProcessEngineMonitor());
        return send(null, inputs, engineConfig);
    }

    /**
     * Delivers a message (null starts the plan) to the kept plan and returns it as kept after the
     * run, and after any hand-over to the other side and back. Runs on this host one at a time
     * (a retry message may arrive from another thread).
     */
    public synchronized ProcessPlan send(String message, Map<String, InVal> inputs, EngineConfig engineConfig) {
        fEngineConfig = engineConfig;
        LocalHost outer = RUNNING.get();
        RUNNING.set(this);
        try {
            run(message, inputs, engineConfig);
        } finally {
            RUNNING.set(outer);
        }
        return restorePlan();
    }

    /**
     * Takes over a plan the other side handed on and runs it here, with the other side's config.
     */
    public synchronized ProcessPlan resume(ProcessPlan plan, LocalHost from) {
        persistPlan(plan);
        return send(Message.addressTo(plan.name(), RESUME), null, from.fEngineConfig);
    }

    /**
     * Keeps a plan the other side ended.
     */
    public synchronized void keep(ProcessPlan plan) {
        persistPlan(plan);
    }

    /**
     * @return the plan as kept now (a test polls it until a delivered message ends the plan)
     */
    public synchronized ProcessPlan plan() {
        return restorePlan();
    }

    /**
     * @return the engine config of the last run
     */
    public synchronized EngineConfig engineConfig() {
        return fEngineConfig;
    }

    /**
     * Stops the plan after the operation that is running, on either side.
     */
    public void cancel(String reason) {
        getEngineMonitor().cancel(reason);
    }

    @Override
    protected ProcessEngineMonitor getEngineMonitor() {
        return fMonitor.get();
    }

    @Override
    protected Injector injector() {
        return fModule.injector();
    }

    @Override
    protected ProcessPlan restorePlan() {
        return ProcessPlan.fromJSON(fPlanJson);
    }

    @Override
    protected void persistPlan(ProcessPlan plan) {
        fPlanJson = plan.toJSON();
    }

    @Override
    protected ProcessEngine getEngine(ProcessPlan plan, EngineConfig engineConfig) {
        return new ProcessEngine(plan, fEnvironment.getEnv() == Environment.MID, logger(), injector(),
            new ProcessEngineEnvironmentState(fEnvironment), getEngineMonitor(), engineConfig);
    }

    /**
     * Runs a fixture flow of TestFlowFactory with one input value and prints the plan: its state, stages
     * and each operation's state, environment and outputs.
     * Usage: LocalHost &lt;glideOnly|simpleStages|errorStages|forRecordTriggerOutput|mixedGlideMid&gt; [input]
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: LocalHost <glideOnly|simpleStages|errorStages|forRecordTriggerOutput|mixedGlideMid> [input]");
            System.exit(2);
        }
        ActionFlow flow = (ActionFlow) TestFlowFactory.class.getMethod(args[0]).invoke(null);
        Map<String, InVal> inputs = new HashMap<>();
        if (args.length > 1) {
            Object value = "true".equals(args[1]) || "false".equals(args[1]) ? Boolean.valueOf(args[1]) : args[1];
            for (String name : flow.inputs().keySet()) {
                inputs.put(name, new InVal(value));
            }
        }
        ProcessPlan plan = new LocalHost(new HostModule()).start(flow.buildPlan(), inputs, new EngineConfig());
        System.out.println("plan " + plan.name() + ": " + plan.state());
        for (ProcessStage stage : plan.stages()) {
            System.out.println("stage " + stage.stage().value() + ": " + stage.status());
        }
        plan.operations().stream().sorted(Comparator.comparing(OpDatum::id)).forEach(op -> {
            Map<String, Object> outputs = new HashMap<>();
            op.outputs().forEach((name, out) -> outputs.put(name, out.value()));
            System.out.println(op.id() + " [" + op.state() + ", ran on " + op.runtimeInfo().get("runtime_env") + "] " + outputs
                + (op.opError() == null ? "" : " error: " + op.opError().message()));
        });
    }
}
