/*
 * Checks how a ProcessPlan tracks its stages, and which defaults a Stage keeps when it is read
 * from JSON. The first test takes one plan through several steps in order: a start, a jump ahead,
 * an error, a rejected restaging and a restart. After each step it reads the statuses back through
 * the statuses helper. The second test reads a Stage with the shared MapperFactory reader.
 */
package com.draritra.process_flow.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.draritra.process_flow.engine.serialization.MapperFactory;
import com.draritra.process_flow.model.InvalidProcessException;
import com.draritra.process_flow.model.stages.Stage;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * How a plan moves through its stages.
 */
public class ProcessPlanRulesTest {

    /**
     * Builds stages whose value is the label in lower case, kept in insertion order. A label
     * starting with U passes false as the fourth argument, and the first test shows that such a
     * stage is dropped from the plan when it is passed over, instead of being marked skipped.
     */
    private static LinkedHashSet<Stage> stages(String... values) {
        return Arrays.stream(values).map(v -> new Stage(v, v.toLowerCase(), null, !v.startsWith("U"), null))
            .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Renders each stage as value:status in plan order, e.g. [a:in_progress, b:pending].
     */
    private static String statuses(ProcessPlan plan) {
        return plan.stages().stream().map(s -> s.stage().value() + ":" + s.status()).collect(Collectors.toList()).toString();
    }

    @Test
    public void startingAStageCompletesTheCurrentOneAndSkipsOrDropsThosePassed() {
        ProcessPlan plan = new ProcessPlan("p", Collections.emptySet());
        plan.withStages(stages("A", "B", "Ux", "D"));
        plan.startStage("a");
        assertEquals("[a:in_progress, b:pending, ux:pending, d:pending]", statuses(plan));
        // Jumping from a to d completes a and marks b skipped. It removes ux altogether, because
        // ux was built with false.
        plan.startStage("d");
        assertEquals("[a:complete, b:skipped, d:in_progress]", statuses(plan));
        plan.errorStage();
        assertEquals("[a:complete, b:skipped, d:error]", statuses(plan));
        // At this point the plan refuses a new set of stages with InvalidProcessException.
        assertThrows(InvalidProcessException.class, () -> plan.withStages(stages("E")));
        plan.clone();
        // Starting the stage that errored puts it back in progress, and a clone taken afterwards
        // carries the same statuses.
        plan.startStage("d");
        assertEquals("[a:complete, b:skipped, d:in_progress]", statuses(plan.clone()));
    }

    @Test
    public void aStageReadWithoutDurationOrSomeLabelsKeepsTheDefaults() throws IOException {
        Stage stage = MapperFactory.getReader(Stage.class)
            .readValue("{\"label\":\"A\",\"value\":\"a\",\"statusLabels\":{\"error\":\"Failed\"}}");
        // A missing duration reads as Duration.ZERO. statusLabels given only for error still keep
        // the default label for complete.
        assertEquals(Duration.ZERO, stage.duration());
        assertEquals("Failed", stage.statusLabels().get(ProcessStage.Status.error));
        assertEquals("Complete", stage.statusLabels().get(ProcessStage.Status.complete));
    }
}
