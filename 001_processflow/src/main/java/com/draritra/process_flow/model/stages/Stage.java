/*
 * Holds what to show for one process stage: a label, a value, an expected flag, a duration and a
 * label for each status. Both constructors end in the private Jackson creator, which takes the
 * duration as ISO-8601 text. The public constructor therefore turns its Duration into text, and
 * the creator parses it back. When the stage is written out, durationJSON supplies that same text.
 */
package com.draritra.process_flow.model.stages;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.engine.ProcessStage;

import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * What to display for a stage
 *
 */
public class Stage {

	@JsonProperty("label")
	private final String fLabel;
	@JsonProperty("value")
	private final String fValue;
	@JsonProperty("duration")
	private final Duration fDuration;
	@JsonProperty("expected")
	private final boolean fExpected;
	@JsonProperty("statusLabels")
	private final Map<ProcessStage.Status,String> fStatusLabels;

	public Stage(String label, String value, Duration duration, boolean expected, Map<String, String> statusLabels) {
		// A null duration becomes Duration.ZERO, written as "PT0S"; for example,
		// Duration.ofHours(1) is passed on as "PT1H".
		this(label, value, duration == null ? Duration.ZERO.toString() : duration.toString(), expected, statusLabels);
	}

	@JsonCreator
	private Stage(@JsonProperty("label") String label,
				  @JsonProperty("value") String value,
				  @JsonProperty("duration") String duration,
				  @JsonProperty("expected") boolean expected,
				  @JsonProperty("statusLabels") Map<String,String> statusLabels) {
		fLabel = label;
		fValue = value;
		// Null text or text that is not ISO-8601 leaves the duration at zero instead of failing
		// construction.
		Duration d = Duration.ZERO;
		try {
			d = Duration.parse(duration);
		} catch (DateTimeParseException | NullPointerException dtpE) {}
		fDuration = d;
		fExpected = expected;
		// Starting from a copy of the default labels means any status not overridden keeps its
		// default. Keys must equal a Status constant name exactly, because valueOf is
		// case-sensitive, and other keys are dropped.
		fStatusLabels = new HashMap<ProcessStage.Status, String>(ProcessStage.DEFAULT_LABELS);
		if (statusLabels != null) {
			statusLabels.keySet().stream().forEach(name -> {
				try {
					fStatusLabels.put(ProcessStage.Status.valueOf(name), statusLabels.get(name));
				} catch (IllegalArgumentException illegalArgumentException) {
					// Ignore names that are not a known status
				}
			});
		}
	}

	/**
	 * Visible label for this stage
	 */
	public String label() {
		return fLabel;
	}

	/**
	 * Value for this stage
	 */
	public String value() {
		return fValue;
	}

	@JsonProperty("duration")
	private String durationJSON() {
		return fDuration.toString();
	}

	public Duration duration() {
		return fDuration;
	}

	/**
	 * Does this stage represent a 'required' or expected stage
	 */
	public boolean expected() {
		return fExpected;
	}

	/**
	 * Map of labels for each status of the stage
	 */
	public Map<ProcessStage.Status, String> statusLabels() {
		// Returns the map held by the stage, so changes made by callers alter this stage.
		return fStatusLabels;
	}

}
