package com.draritra.process_flow.model.test;

import com.draritra.process_flow.engine.test.ISimplePass;
import com.draritra.process_flow.model.Action;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.model.OriginIdAndType;
import com.draritra.process_flow.model.OriginType;
import com.draritra.process_flow.model.Signature;

public class TestActionPass extends Action implements ISimplePass {

	/**
	 * Any environment is the default
	 */
	public TestActionPass(String name) {
		// Origin id and scope are left null.
		this(name, Environment.ANY, null, null);
	}

	public TestActionPass(String name, Environment runsOn, String originId, String scope) {
		super(name, new Signature(ISimplePass.class), runsOn, new OriginIdAndType(originId, OriginType.ACTION), scope);
		// Two chained steps: the input feeds step A, step A feeds step B, step B feeds the result
		TestActionStepPass a = new TestActionStepPass("stepA", runsOn());
		TestActionStepPass b = new TestActionStepPass("stepB", runsOn());
		a.passIn().value(fromInput("Pass In"));
		b.passIn().value(a.passOut());
		result("Pass Out").value(b.passOut());
		starts().andThen(a).andThen(b).ends();
	}
}
