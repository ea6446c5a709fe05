/*
 * A Directive is a marker component (such as start, end, if, repeat or for-each) with a single
 * signature in which every parameter exists as both an input and an output. A value set on the
 * input side can therefore be read by later steps from the output side. Block uses a start
 * directive to expose its inputs and an end directive to collect its results. generateOp fixes the
 * directive's route under a parent route and emits an OpDatum run by DirectiveOperation in
 * "global" scope with no parent action. That OpDatum lists the directive's dependencies by their
 * route values.
 */
package com.draritra.process_flow.model;

import com.draritra.process_flow.engine.DirectiveOperation;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.Val;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Directive implements IDirective, IComponent {

	public static final String START = "/start"; 
	public static final String END = "/end";
	public static final String IF = "/if/";
	public static final String REPEAT = "/repeat";
	public static final String FOR_EACH = "/for_each";
	
	
	private List<IComponent> fDependentOn;
	
	private final String fDirective;
	private final Signature fSignature;
	private OutVal fRoute = new OutVal();
	
	public Directive(String directive) {
		super();
		this.fDirective = directive;
		this.fSignature = new Signature();
		fDependentOn = new ArrayList<>();
	}
	
	public Directive(String directive, Map<String, ? extends Val> parameters) {
		super();
		this.fDirective = directive;
		// The map's keys become both input and output names. Entries that are already InVal or
		// OutVal objects are kept for the matching side, and fresh values are made for the other
		// side.
		this.fSignature = new Signature(makeInputs(parameters), makeOutputs(parameters));
		fDependentOn = new ArrayList<>();
		
	}

	
	/**
	 * For a start directive built from InVals, those same InVal objects become its inputs. For an
	 * end directive built from OutVals, new InVals are created here.
	 */
	private Map<String, InVal> makeInputs(Map<String, ?> results) {
		Map<String, InVal> inputs = new HashMap<>();
		
		results.forEach((name,value) -> {
			if (value instanceof InVal)
				inputs.put(name, (InVal)value);
			else 
				inputs.put(name, new InVal());
		});
		
		return inputs;
	}
	
	private Map<String, OutVal> makeOutputs(Map<String, ?> parameters) {
		Map<String, OutVal> outputs = new HashMap<>();
		
		parameters.forEach((name, value) -> {
			if (value instanceof OutVal)
				outputs.put(name, (OutVal)value);
			else
				outputs.put(name, new OutVal());
		});

		return outputs;
	}
	
	
	protected Signature signature() {
		return fSignature;
	}

	@Override
	public OutVal parameter(String name) {
		return fSignature.output(name);
	}

	@Override
	public InVal addParameter(String name, Object value) {
		// The output is added before the input. Only the input is returned, and its output
		// counterpart is reached through parameter(name).
		fSignature.addOutput(name, value);
		return fSignature.addInput(name, value);
	}
	
	@Override
	public InVal addParameter(String name) {
		fSignature.addOutput(name);
		return fSignature.addInput(name);
	}

	
	public OpDatum generateOp(String route) {
		// For example, parent route "main" and name "/start" give "main./start".
		fRoute.value(pkgName(route));

		OpDatum op = new OpDatum(opClass().getCanonicalName(), name(), (String) fRoute.value(), fSignature, "global", null);

		if (fDependentOn !=null)
			fDependentOn.forEach(item -> op.dependentOn((String)item.route().value()));
		
		return op;
	}
	
	
	protected Class<? extends Operation> opClass() {
		return DirectiveOperation.class;
	}

	@Override
	public String name() {
		return fDirective;
	}
	

	@Override
	public IComponent last() {
		return this;
	}
	
	/**
	 * For example, addressTo("a", "b", "c") returns "a.b.c".
	 */
	public static String addressTo(String... routeParts) {
		return String.join(".", routeParts);
	}

	@Override
	public void dependentOn(IComponent predecessor) {
		// A null predecessor is ignored, and duplicates are kept.
		if (predecessor==null) return;
		fDependentOn.add(predecessor);
	}
	
	@Override
	public OutVal route() {
		return fRoute;
	}

	@Override
	public List<IComponent> dependentOn() {
		return fDependentOn;
	}

	@Override
	public void dependentOn(List<IComponent> predecessors) {
		if (predecessors==null) return;
		fDependentOn.addAll(predecessors);
	}
}
