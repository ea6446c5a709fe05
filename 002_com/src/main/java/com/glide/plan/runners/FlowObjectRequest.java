/*
 * Describes one flow object execution: its name, type, input source, inputs and whether the inputs
 * should be validated. The constructor is private, so instances come only from Builder.build,
 * which checks the required fields first. getInputs hands back a copy of the stored map.
 */
package com.glide.plan.runners;

import com.glide.util.StringUtil;
import com.draritra.process_flow.engine.FlowObjectType;
import com.draritra.process_flow.engine.PlanExecutionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the attributes needed to perform an execution of a given Flow
 * Object.
 * 
 */
public class FlowObjectRequest {

	private final String fName;
	private final FlowObjectType fFlowObjectType;
	private final PlanExecutionSource fInputSource;
	private final Map<String, Object> fInputs;
	private final boolean fValidateInputs;

	private FlowObjectRequest(String name, FlowObjectType flowObjectType, PlanExecutionSource inputSource,
			Map<String, Object> inputs, boolean validateInputs) {
		this.fName = name;
		this.fFlowObjectType = flowObjectType;
		this.fInputSource = inputSource;
		this.fInputs = inputs;
		this.fValidateInputs = validateInputs;
	}

	public String getName() {
		return this.fName;
	}

	public FlowObjectType getType() {
		return this.fFlowObjectType;
	}

	public PlanExecutionSource getInputSource() {
		return this.fInputSource;
	}

	/**
	 * Returns a new HashMap, so edits to the result don't reach the stored map; if the inputs were
	 * set to null, this returns null.
	 */
	public Map<String, Object> getInputs() {
		Map<String, Object> ret = null;
		if (this.fInputs != null) {
			ret = new HashMap<>(this.fInputs);
		}
		return ret;
	}

	public boolean getValidateInputs() {
		return this.fValidateInputs;
	}

	public static Builder newFlowObjectRequest() {
		return new Builder();
	}

	public static final class Builder {

		private String fName;
		private FlowObjectType fFlowObjectType;
		/**
		 * The defaults are input source SCRIPT, an empty input map and validation on, so a caller
		 * only has to set the name and the type.
		 */
		private PlanExecutionSource fInputSource = PlanExecutionSource.SCRIPT;
		private Map<String, Object> fInputs = new HashMap<>();
		private boolean fValidateInputs = true;

		public Builder name(String name) {
			this.fName = name;
			return this;
		}

		public Builder type(FlowObjectType flowObjectType) {
			this.fFlowObjectType = flowObjectType;
			return this;
		}

		public Builder inputSource(PlanExecutionSource inputSource) {
			this.fInputSource = inputSource;
			return this;
		}

		/**
		 * A null argument leaves the built request with null inputs, which getInputs then reports
		 * as null.
		 */
		public Builder inputs(Map<String, Object> inputs) {
			if (inputs == null) {
				this.fInputs.clear();
			}
			this.fInputs = inputs;
			return this;
		}

		public Builder validateInputs(boolean validateInputs) {
			this.fValidateInputs = validateInputs;
			return this;
		}

		public FlowObjectRequest build() {
			// The checks run in order: name, then type, then input source. The first one that
			// fails throws IllegalArgumentException, so an empty builder reports "Invalid name
			// specified".
			if (StringUtil.nil(this.fName)) {
				throw new IllegalArgumentException("Invalid name specified");
			} else if (this.fFlowObjectType == null) {
				throw new IllegalArgumentException("Invalid type specified");
			} else if (this.fInputSource == null) {
				throw new IllegalArgumentException("Invalid input source specified");
			}
			return new FlowObjectRequest(this.fName, this.fFlowObjectType, this.fInputSource, this.fInputs,
					this.fValidateInputs);
		}
	}
}
