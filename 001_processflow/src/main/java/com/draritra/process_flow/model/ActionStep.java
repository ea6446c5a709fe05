/*
 * ActionStep is the base class for one executable step in a block. It holds a name, a signature of
 * named inputs and outputs, a route and a list of dependencies. The enclosing Block or Action sets
 * the step's scope and parent action ID when the step is appended. generateOp later fixes the
 * step's route under a parent route and emits an OpDatum, with the op class supplied by the
 * subclass and the dependencies listed by their route values.
 */
package com.draritra.process_flow.model;

import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionStep implements IComponentSignature, IComponent {

	private final String fName;
	/**
	 * This is filled in by generateOp. Steps that depend on this one read it to name their
	 * dependency.
	 */
	private OutVal fRoute;
	private final Signature fSignature; 
	private List<IComponent> fDependentOn;
	private String fScope;
	private String fParentActionID;

	protected ActionStep(String name) {
		super();
		fName = name;
		fSignature = new Signature();
		fRoute = new OutVal();
		fDependentOn = new ArrayList<>();
	}

	protected ActionStep(String name, Signature signature) {
		super();
		fName = name;
		fSignature = signature;
		fRoute = new OutVal();
		fDependentOn = new ArrayList<>();
	}
	
	protected abstract String opClass();
	
	protected final Signature getSignature() {
		return fSignature;
	}

	
	@Override
	public IComponent last() {
		return this;
	}

	/**
	 * This setter is package-private. It is called by Block.andThen and Action.andThen when the
	 * step is appended.
	 */
	void scope(String fScope) {
		this.fScope = fScope;
	}

	public String scope(){
		return fScope;
	}

	public void parentActionID(String parentActionID){
		this.fParentActionID = parentActionID;
	}

	public String parentActionID(){
		return fParentActionID;
	}

	@Override
	public String name() {
		return fName;
	}

	@Override
	public InVal input(String name) {
		return fSignature.input(name);
	}
	@Override
	public OutVal output(String name) {
		return fSignature.output(name);
	}
	@Override
	public ImmutableMap<String, InVal> inputs() {
		return fSignature.inputs();
	}
	@Override
	public ImmutableMap<String, OutVal> outputs() {
		return fSignature.outputs();
	}

	@Override
	public List<IComponent> dependentOn() {
		return fDependentOn;
	}
	
	@Override
	public OutVal route() {
		return fRoute;
	}

	/**
	 * For example, route "flow.act" with name "s1" gives "flow.act.s1", and a null route gives
	 * just "s1". Dependencies are named by their own route values, so their routes must be
	 * assigned before this op is generated.
	 */
	protected OpDatum generateOp(String route) {
		fRoute.value(pkgName(route));

		OpDatum op = new OpDatum(opClass(), name(), (String) fRoute.value(), fSignature, scope(), parentActionID());

		if (fDependentOn != null)
			fDependentOn.forEach(item -> op.dependentOn((String) item.route().value()));

		return op;
	}

	@Override
	public void dependentOn(IComponent dependency) {
		// A null dependency is ignored. Duplicates are kept, because the backing store is a plain
		// list.
		if (dependency==null) return;
		fDependentOn.add(dependency);
	}

	@Override
	public void dependentOn(List<IComponent> dependencies) {
		if (dependencies==null) return;
		fDependentOn.addAll(dependencies);
	}
}
