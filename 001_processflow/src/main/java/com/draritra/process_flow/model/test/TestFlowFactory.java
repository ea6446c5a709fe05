/*
 * Static builders for sample ActionFlows used by tests, plus a small builder for a map of flow
 * inputs. Each flow connects TestAction outputs to the "A String Input" of later actions and
 * chains the actions with starts().andThen(...).ends(). The staged variants place stageStart or
 * stageError markers between actions.
 */
package com.draritra.process_flow.model.test;

import com.draritra.process_flow.model.Action;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.stages.Stage;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class TestFlowFactory {

	/**
	 * Provide a collection of sample stages to exercise a flow along
	 */
	public static ActionFlow simpleStages() {
		// The name "glideOnly" is also used by errorStages and glideOnly, so these three flows
		// share a name.
		ActionFlow flow = new ActionFlow("glideOnly");
		flow.addInput("anInput");
		Stage stageA = new Stage("A", "a", Duration.ofDays(1), true, null);
		Stage stageB = new Stage("B", "b", Duration.ofHours(1), true, null);
		Stage stageC = new Stage("C", "c", Duration.ofMinutes(1), true, null);
		Action A = new TestAction("actionA");
		A.input("A String Input").value("a static value");
		Action B = new TestAction("actionB");
		B.input("A String Input").value(A.output("A String Output"));
		// Stage B starts inside its own block, which is given null as its origin.
		Block<Action> Bblock = new Block<Action>("Bblock", null);
		Bblock.starts().stageStart(stageB).andThen(B).ends();
		Action C = new TestAction("actionC");
		C.input("A String Input").value(A.output("A String Output"));
		// Order: stage A starts, action A runs, block B runs (stage B, then action B), stage C
		// starts, and action C runs. Actions B and C both read A's output.
		flow.starts().stageStart(stageA).andThen(A).andThen(Bblock).stageStart(stageC).andThen(C).ends();
		return flow;
	}

	/**
	 * Provide a collection of sample stages to exercise a flow along, with a conditional stage error
	 */
	public static ActionFlow errorStages() {
		ActionFlow flow = new ActionFlow("glideOnly");
		flow.addInput("anInput");
		// Null durations make both stages zero length, as Stage turns null into Duration.ZERO.
		Stage stageA = new Stage("A", "a", null, true, null);
		Stage stageB = new Stage("B", "b", null, true, null);
		Action A = new TestAction("actionA");
		A.input("A String Input").value("a static value");
		Action B = new TestAction("actionB");
		B.input("A String Input").value(A.output("A String Output"));
		Block<Action> errorSituation = new Block<>("Error Situation", null);
		// The block does nothing but raise a stage error with a null argument. It becomes the then
		// branch of the conditional below, tied to the flow input "anInput".
		errorSituation.starts().stageError(null).ends();
		// With no else branch, the if block gets a single conditional route; stage B and action B
		// are chained after endIf.
		flow.starts().stageStart(stageA).andThen(A).ifThis(flow.fromInput("anInput")).thenDo(errorSituation).endIf().stageStart(stageB).andThen(B).ends();
		return flow;
	}

	/**
	 * Return a basic flow with only glide capable steps
	 */
	public static ActionFlow glideOnly() {
		ActionFlow flow = new ActionFlow("glideOnly");
		flow.addInput("anInput");
		Action A = new TestAction("actionA");
		A.input("A String Input").value("a static value");
		Action B = new TestAction("actionB");
		B.input("A String Input").value(A.output("A String Output"));
		flow.starts().andThen(A).andThen(B).ends();
		return flow;
	}

	/**
	 * Flow with a single action fed from the "current" input, for testing output for a record trigger.
	 */
	public static ActionFlow forRecordTriggerOutput() {
		ActionFlow flow = new ActionFlow("forRecordTriggerOutput");
		flow.addInput("current");
		Action A = new TestAction("actionA");
		A.input("A String Input").value(flow.fromInput("current"));
		flow.starts().andThen(A).ends();
		return flow;
	}

	/**
	 * Return a flow with mixed glide and MID capable steps
	 */
	public static ActionFlow mixedGlideMid() {
		ActionFlow flow = new ActionFlow("mixed");
		TestAction A = new TestAction("actionA");
		// B's capability is taken from A's output, which links the ANY-environment TestAction to
		// the MID mock action.
		A.inString().value("a static value");
		MockMIDAction B = new MockMIDAction("actionB");
		B.capability().value(A.output("A String Output"));
		flow.starts().andThen(A).andThen(B).ends();
		return flow;
	}


	public static InputsBuilder buildInputs() {
		return new InputsBuilder();
	}

	public static class InputsBuilder {

		/**
		 * Maps each input name to its value; setting a name again keeps the last value.
		 */
		Map<String,Object> fInputs;

		public InputsBuilder() {
			fInputs = new HashMap<String, Object>();
		}

		public InputsBuilder set(String name, Object value) {
			fInputs.put(name, value);
			return this;
		}

		/**
		 * Returns the map held by the builder, so later set calls on this builder still change it.
		 */
		public Map<String,Object> build() {
			return fInputs;
		}
	}
}
