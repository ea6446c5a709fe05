package com.draritra.process_flow.model;

import com.draritra.process_flow.engine.FlowDetail;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.SetStageOperation;
import com.draritra.process_flow.engine.steps.SetStageStep;
import com.draritra.process_flow.model.stages.Stage;
import com.draritra.process_flow.val.InVal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Compiles a block of IComponents to ProcessPlan.
 */
public class PlanCompiler {
    private final Block<? extends IComponent> fTopBlock;
    private final String fName;
    private final Map<String, OpDatum> fOps;
    /**
     * Ops that can bring stages into the plan: SetStageSteps with a non-null "next", and messages
     * with a handler block, whose nested plan carries stages.
     */
    private final List<OpDatum> fStageOps;
    private final Set<Stage> fStages;

    /**
     * Constructor
     *
     * @param block Top level block to compile.
     */
    public PlanCompiler(Block<? extends IComponent> block) {
        fTopBlock = block;
        fName = block.name();
        fOps = new HashMap<>();
        fStageOps = new ArrayList<>();
        // Copy of the top block's stages. Nested blocks add theirs during compilation, so stage
        // lookup only works after compile has run.
        fStages = new HashSet<>(fTopBlock.stages());
    }

    /**
     * Accessor for operations.
     *
     * @return The operations for the plan.
     */
    private Set<OpDatum> operations() {
        // A fresh set on each call, so callers cannot change fOps through it.
        return new HashSet<>(fOps.values());
    }

    /**
     * Accessor for name.
     *
     * @return The name of the compiled plan.
     */
    public String name() {
        return fName;
    }

    /**
     * Generate operation for a directive.
     *
     * @param route    route location for op
     * @param directive
     */
    private void compileDirective(String route, Directive directive) {
        OpDatum op = directive.generateOp(route);
        fOps.put(op.id(), op);

        if (directive instanceof Message) {
            Message msg = (Message) directive;
            // Only handler messages are stage ops. Their nested plan's stages are merged in
            // orderedStages.
            if (msg.fHandlerBlock != null) {
                fStageOps.add(op);
            }
        }
    }

    /**
     * Generate op for a step.
     *
     * @param route    route location for op
     * @param actionStep
     */
    private void compileStep(String route, ActionStep actionStep) {
        OpDatum op = actionStep.generateOp(route);
        fOps.put(op.id(), op);

        if (actionStep instanceof SetStageStep) {
            InVal nextStage = op.input("next");
            // An unset or null "next" does not change stage, so it is not tracked.
            if (nextStage.hasValue() && nextStage.value() != null) {
                fStageOps.add(op);
            }
        }
    }

    /**
     * Compile a regular block.
     *
     * @param route Route of the block
     * @param block
     */
    private void compileBlock(String route, Block<? extends IComponent> block) {
        fStages.addAll(block.stages());
        if (block.isConcurrent()) {
            compileConcurrentBlock(route, block);
        } else {
            block.route(route);
            // In case of nested block, block with starts() doesn't have any components for this level. Hence dependsOn
            //  may be null or empty.
            IComponent predecessor = (block.dependentOn() != null && !block.dependentOn().isEmpty()) ? block.dependentOn().get(0) : null;
            for (IComponent component : block.components()) {
                component.dependentOn(predecessor);
                compile((String) block.route().value(), component);
                predecessor = component.last();
            }
        }
    }

    /**
     * Compile concurrent block.
     *
     * @param route Route of the block.
     * @param block
     */
    private void compileConcurrentBlock(String route, Block<? extends IComponent> block) {
        block.route(route);
        IComponent predecessor = (block.dependentOn() != null && !block.dependentOn().isEmpty()) ? block.dependentOn().get(0) : null;
        // Fan-out and fan-in: the first component takes the outer predecessor. Every middle
        // component depends on the first, and the last waits on each middle one. The last
        // component gets no dependency set here.
        for (IComponent component : block.components()) {
            if (block.first().equals(component)) {
                component.dependentOn(predecessor);
            } else if (!block.last().equals(component)) {
                block.last().dependentOn(component.last());
                component.dependentOn(block.first());
            }
            compile((String) block.route().value(), component);
        }
    }

    /**
     * Compile component based on the type.
     *
     * @param route
     * @param component
     */
    public void compile(String route, IComponent component) {
        // The order of the checks decides the path for a type matching more than one. Other
        // component types produce no op.
        if (component instanceof ActionStep) {
            compileStep(route, (ActionStep) component);
        } else if (component instanceof Block) {
            compileBlock(route, (Block<?>) component);
        } else if (component instanceof Directive) {
            compileDirective(route, (Directive) component);
        }
    }

    /**
     * Find a stage within the process plan's set of stages that corresponds to the stage attached to the specified op.
     *
     * @param stageOp an OpDatum whose input "next" refers to a Stage value
     * @return the stage within the set of ProcessPlan stages with the specified value
     * @throws InvalidProcessException if unable to find a ProcessPlan stage with the specified OpDatum's value
     */
    private Stage findStageByValue(OpDatum stageOp) {
        // "next" must hold a String. A value matching no known stage throws
        // InvalidProcessException.
        String nextStage = (String) stageOp.input("next").value();
        return fStages.stream()
                .filter(stage -> stage.value().equals(nextStage))
                .findFirst().orElseThrow(() -> new InvalidProcessException(String.format("'%s' is not a valid stage. Specified by op=%s", nextStage, stageOp.id())));
    }

    /**
     * Sorts the Op's chronlogically by dependency.  Using that derive the stages in order they have been added to the process
     * Llinked set allows us to eliminate stages with the same name, keep the first in order, and get accessor to get the values in order
     *
     * @return an ordered set of stages associated with the process, ordered according to the corresponding ops occurring earlier in the process flow
     */
    private LinkedHashSet<Stage> orderedStages() {
        // List.sort is stable, so stage ops at equal depth keep their compile order. The
        // LinkedHashSet then keeps the first position of a repeated stage.
        fStageOps.sort(new DependencyComparator(operations()));
        LinkedHashSet<Stage> orderedStages = new LinkedHashSet<>();
        fStageOps.forEach(stageOp -> {
            if (isSetStageOp(stageOp)) {
                //get the stage from the set based on the value in stageOp
                orderedStages.add(findStageByValue(stageOp));
            } else {
                //take the stages of the handler block's compiled plan
                ProcessPlan blockPlan = (ProcessPlan) stageOp.input("block").value();
                blockPlan.stages().forEach(processStage -> orderedStages.add(processStage.stage()));
            }
        });
        return orderedStages;
    }

    /**
     * Tell whether the specified OpDatum is a SetStageOp.
     *
     * @param op an OpDatum which may represent a SetStageOp
     * @return true if the op is a SetStageOp
     */
    private boolean isSetStageOp(OpDatum op) {
        return SetStageOperation.class.getCanonicalName().equals(op.opClass());
    }

    /**
     * Starting point for compiling to ProcessPlan
     *
     * @return Compiled ProcessPlan
     */
    public ProcessPlan compile() {
        // Must run before the plan is built: it fills fOps, fStageOps and fStages, which
        // orderedStages reads.
        compile(null, fTopBlock);
        ProcessPlan plan = new ProcessPlan(fName, operations());
        plan.withStages(orderedStages());
        if (fTopBlock instanceof ActionFlow) {
            ActionFlow actionFlow = (ActionFlow) fTopBlock;
            plan.addStageListener(actionFlow.stageListener());
        }
        // The top block is recorded as ACTION only when it is an Action. Every other block is
        // recorded as FLOW.
        FlowDetail flowDetail = new FlowDetail(fTopBlock instanceof Action ? OriginType.ACTION : OriginType.FLOW, fTopBlock.originIdAndTypes());
        plan.setFlowDetail(flowDetail);
        plan.origins(fTopBlock.origins());
        return plan;
    }

    /**
     * Comparator class used to sort operations based on longest chain in dependecy graph
     */
    class DependencyComparator implements Comparator<OpDatum> {
        private Map<String, Integer> fDependencyTree = new HashMap<>();

        DependencyComparator(Set<OpDatum> ops) {
            Set<String> topLevel = ops.stream().filter(op -> op.dependentOn().isEmpty()).map(op -> op.id()).collect(Collectors.toSet());
            crawl(topLevel, 0);
        }

        @Override
        public int compare(OpDatum op1, OpDatum op2) {
            // Both ops must have been reached by crawl. An id with no depth entry gives null, and
            // unboxing it throws.
            return fDependencyTree.get(op1.id()).compareTo(fDependencyTree.get(op2.id()));
        }

        /**
         * Determines longest chain length in the dependency tree for the specified set of Op ID's
         *
         * @param opIds set of operation ID's to traverse for determining depednency
         * @param depth current level in the dependency tree
         */
        public void crawl(Set<String> opIds, int depth) {
            // A later visit overwrites an earlier depth, so each op ends at its longest path from
            // a root. For example, with A→B, A→C and C→B, B gets 1 and then 2. The dependents must
            // be acyclic, since the recursion stops only on an empty level.
            Set<String> nextLevel = new HashSet<>();
            opIds.forEach(id -> {
                OpDatum op = fOps.get(id);
                fDependencyTree.put(id, depth);
                nextLevel.addAll(op.dependents());
            });
            if (!nextLevel.isEmpty()) {
                crawl(nextLevel, depth + 1);
            }
        }
    }
}
