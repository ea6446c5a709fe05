package com.draritra.process_flow.model.test;

import com.draritra.process_flow.engine.test.ISimple;
import com.draritra.process_flow.model.Action;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.OriginIdAndType;
import com.draritra.process_flow.model.OriginType;
import com.draritra.process_flow.model.Signature;

/**
 * Action with Operations that can be made to run in Glide or MID environment
 */
public class TestAction extends Action implements ISimple {

	/**
	 * Any environment is the default
	 */
	public TestAction(String name) {
		// Origin id and scope are left null.
		this(name, Environment.ANY, null, null);
	}

	public TestAction(String name, Environment runsOn, String originId, String scope) {
		super(name, new Signature(ISimple.class), runsOn, new OriginIdAndType(originId, OriginType.ACTION), scope);
		// Two chained steps: the input feeds step A, step A feeds step B, step B feeds the output
		TestActionStep a = new TestActionStep("stepA", runsOn());
		TestActionStep b = new TestActionStep("stepB", runsOn());
		a.inString().value(fromInput("A String Input"));
		b.inString().value(a.outString());
		result("A String Output").value(b.outString());
		starts().andThen(a).andThen(b).ends();
	}
}
