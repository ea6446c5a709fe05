/*
 * Builds small ActionFlows with the fluent builder, compiles them with buildPlan, and checks the
 * resulting ops and their dependency sets by their dotted names. An op's name nests flow, block
 * and step names, with ./start and ./end marking a block's entry and exit. Unnamed ops are
 * numbered, as in Branch$1 and ErrorStage$1. The last test shows that some invalid input is
 * rejected while the flow is still being built, before any plan exists.
 */
package com.draritra.process_flow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.model.stages.Stage;
import com.draritra.process_flow.model.test.TestActionStepPass;
import com.google.common.collect.ImmutableSet;

import java.util.stream.Collectors;

import org.junit.Test;

/**
 * How the compiler routes, chains and stages a flow's components.
 */
public class PlanCompilerTest {

    /**
     * Wraps one component in a block, so the compiled block has its ./start op, the component's op
     * and its ./end op.
     */
    private static Block<Action> block(String name, IComponent part) {
        Block<Action> block = new Block<>(name, null);
        block.starts().andThen(part).ends();
        return block;
    }

    @Test
    public void routesAndChainsComponentsAndFansBranchesOutAndIn() {
        ActionFlow flow = new ActionFlow("f");
        flow.starts().andThen(new TestActionStepPass("a")).andThen(block("in", new TestActionStepPass("b")))
            .branch("br").add(block("b1", new TestActionStepPass("s"))).add(block("b2", new TestActionStepPass("s"))).join()
            .ends();
        ProcessPlan plan = flow.buildPlan();
        // A step depends on the op just before it; the first step depends on the flow's ./start.
        assertEquals(ImmutableSet.of("f./start"), plan.operation("f.a").dependentOn());
        assertEquals(ImmutableSet.of("f.a"), plan.operation("f.in./start").dependentOn());
        // Inside a block the first component depends on the block's own ./start.
        assertEquals(ImmutableSet.of("f.in./start"), plan.operation("f.in.b").dependentOn());
        // The branch starts after the previous block's ./end, and each branch block starts from
        // the branch's ./start. Both branch blocks hold a step named s without clashing, because
        // the names nest.
        assertEquals(ImmutableSet.of("f.in./end"), plan.operation("f.Branch$1./start").dependentOn());
        assertEquals(ImmutableSet.of("f.Branch$1./start"), plan.operation("f.Branch$1.b2./start").dependentOn());
        // The branch's ./end joins on the ./end of every branch block, and the flow ends after it.
        assertEquals(ImmutableSet.of("f.Branch$1.b1./end", "f.Branch$1.b2./end"),
            plan.operation("f.Branch$1./end").dependentOn());
        assertEquals(ImmutableSet.of("f.Branch$1./end"), plan.operation("f./end").dependentOn());
    }

    @Test
    public void ordersStagesByTheirPlaceInTheFlowIncludingHandlerBlocks() {
        Block<Action> handler = new Block<>("h", null);
        handler.starts().stageStart(new Stage("C", "c", null, true, null)).ends();
        ActionFlow flow = new ActionFlow("f");
        flow.starts().stageStart(new Stage("B", "b", null, true, null)).andThen(new TestActionStepPass("s"))
            .stageStart(new Stage("A", "a", null, true, null)).waitsFor(new Message("/m", handler)).ends();
        // Stages are ordered by their place in the flow: b then a in the main chain, then c from
        // the handler block that the message waits for, even though the handler was defined first.
        assertEquals("[b, a, c]",
            flow.buildPlan().stages().stream().map(s -> s.stage().value()).collect(Collectors.toList()).toString());
    }

    @Test
    public void givesEachStageErrorItsOwnOp() {
        ActionFlow flow = new ActionFlow("f");
        // Two stageError calls in a row give two numbered ops, and the second depends on the
        // first.
        flow.starts().stageError("x").stageError("y").ends();
        ProcessPlan plan = flow.buildPlan();
        assertNotNull(plan.operation("f.ErrorStage$1"));
        assertEquals(ImmutableSet.of("f.ErrorStage$1"), plan.operation("f.ErrorStage$2").dependentOn());
    }

    @Test
    public void rejectsUndefinedNamesAndEmptyLoopsWhileBuilding() {
        ActionFlow flow = new ActionFlow("f");
        // Naming an input or a result the flow never defined throws at once, and so does a loop
        // set to run zero times.
        assertThrows(InvalidProcessException.class, () -> flow.fromInput("missing"));
        assertThrows(InvalidProcessException.class, () -> flow.result("missing"));
        assertThrows(InvalidProcessException.class, () -> flow.doThis(block("b", new TestActionStepPass("s"))).times(0));
    }
}
