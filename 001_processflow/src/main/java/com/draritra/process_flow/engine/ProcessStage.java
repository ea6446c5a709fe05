/*
 * Pairs a model Stage with its status in a running plan. ProcessPlan creates each one as pending
 * and moves it through in_progress, complete, skipped or error. The status setter is
 * package-private, so only code in this package changes it. Both fields are Jackson properties, so
 * statuses survive plan persistence. statusLabel looks the label up in the stage's own map and
 * returns null when that map has no label for the current status.
 */
package com.draritra.process_flow.engine;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.model.stages.Stage;

import java.util.Map;

/**
 * This represents a stage within a flow and its current status within the process.
 */
public class ProcessStage {

    @JsonProperty("stage")
    private Stage fStage;

    @JsonProperty("status")
    private Status fStatus;

    /**
     * Represents the state within a stage
     */
    public enum Status {
        pending,
        in_progress,
        complete,
        skipped,
        error
    }

    // Provide english labels for default stage status types
    public static final Map<Status, String> DEFAULT_LABELS =
        ImmutableMap.<Status, String>builder()
            .put(Status.pending, "Pending")
            .put(Status.in_progress, "In Progress")
            .put(Status.complete, "Complete")
            .put(Status.skipped, "Skipped")
            .put(Status.error, "Error")
            .build();

    public ProcessStage(Stage stage) {
        this(stage, Status.pending);
    }

    @JsonCreator
    protected ProcessStage(
        @JsonProperty("stage") Stage stage,
        @JsonProperty("status") Status status
    ) {
        this.fStage = stage;
        this.fStatus = status;
    }

    /**
     * Package-private so status changes go through the engine package, such as ProcessPlan's
     * startStage and errorStage.
     */
    void status(Status status) {
        this.fStatus = status;
    }

    public Status status() {
        return this.fStatus;
    }

    public String statusLabel() {
        return this.fStage.statusLabels().get(this.fStatus);
    }

    public Stage stage() {
        return this.fStage;
    }
}
