/*
 * Block builds a nested process structure: an ordered component list that a start directive and an
 * end directive frame, once starts() and ends() have appended them. The start directive's
 * parameters carry the block's inputs, and the end directive's parameters collect its results.
 * Builder methods append steps, messages, stage changes, exits and control constructs such as if,
 * for-each, do-until and branch. Generated names are numbered from a counter kept per block. A
 * block's route is derived from its parent's route, and origin maps are gathered recursively over
 * nested blocks, keyed by route. BlockContext assembles the constructor state, and buildPlan hands
 * the finished block to PlanCompiler.
 */
package com.draritra.process_flow.model;

import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessStage;
import com.draritra.process_flow.engine.steps.ExitStep;
import com.draritra.process_flow.engine.steps.SetStageStep;
import com.draritra.process_flow.model.builder.Branch;
import com.draritra.process_flow.model.builder.DoUntil;
import com.draritra.process_flow.model.builder.ForEach;
import com.draritra.process_flow.model.builder.IBlockBuilder;
import com.draritra.process_flow.model.builder.IBranch;
import com.draritra.process_flow.model.builder.IDoUntil;
import com.draritra.process_flow.model.builder.IForEach;
import com.draritra.process_flow.model.builder.IIfThis;
import com.draritra.process_flow.model.builder.IfThis;
import com.draritra.process_flow.model.stages.Stage;
import com.draritra.process_flow.stream.DataStreamConsumer;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.transform.Concat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Block is a <code>IComponent</code> that can be more easily constructed with lexical blocks.
 * Blocks can be nested deeply and can hold any other kind of <code>IComponent</code>
 */
public class Block<T extends IComponent> implements IComponent, IDynamicSignature, IBlockBuilder<T> {

	/**
	 * The list is in insertion order, which is the order in which builder calls appended
	 * components.
	 */
	private final ArrayList<IComponent> fComponents;
	private final Set<Stage> fStages;
	private final String fName;
	private OutVal fRoute;
	private final OriginIdAndType fOriginIdAndType;

	private final Directive fStartDirect;
	private final Directive fEndDirect;
	private List<IComponent> fDependentOn;
	/**
	 * The counter starts at 0 in BlockContext and is pre-incremented, so the first generated name
	 * ends in 1 (for example "If$1") and the next in 2.
	 */
	private int fBuilderIndex;
	private boolean fIsConcurrent;
	private boolean fIsConditional;
	private final String fScope;

	public Block(String name, OriginIdAndType fOriginIdAndType) {
		this(name, new Signature(), fOriginIdAndType);
	}

	public Block(String name, Signature signature, OriginIdAndType fOriginIdAndType) {
		this(BlockContext.createBlockContext(name, fOriginIdAndType).withSignature(signature));
	}

	/**
	 * The context's list and set objects are taken by reference, not copied. Two blocks built from
	 * one context would therefore share components, dependencies and stages.
	 */
	public Block(BlockContext blockContext) {
		fName = blockContext.fName;
		fOriginIdAndType = blockContext.fOriginIdAndType;
		fRoute = blockContext.fRoute;
		fComponents = blockContext.fComponents;
		fStartDirect = blockContext.fStartDirect;
		fEndDirect = blockContext.fEndDirect;
		fBuilderIndex = blockContext.fBuilderIndex;
		fIsConcurrent = blockContext.fIsConcurrent;
		fIsConditional = blockContext.fIsConditional;
		fDependentOn = blockContext.fDependentOn;
		fStages = blockContext.fStages;
		fScope = blockContext.fScope;
	}

	public ArrayList<IComponent> components() {
		return fComponents;
	}

	protected int nextBuilder() {
		return ++fBuilderIndex;
	}

	@Override
	public String name() {
		return fName;
	}

	@Override
	public InVal input(String name) {
		return fStartDirect.signature().input(name);
	}

	@Override
	public OutVal output(String name) {
		return fEndDirect.signature().output(name);
	}

	@Override
	public ImmutableMap<String, InVal> inputs() {
		return fStartDirect.signature().inputs();
	}

	@Override
	public ImmutableMap<String, OutVal> outputs() {
		return fEndDirect.signature().outputs();
	}


	//
	// IDynamicSignature
	//
	/**
	 * adds a parameter to the start directive
	 * @return the input of that parameter in the start directive's namespace
	 */
	@Override
	public InVal addInput(String name) {
		// Every directive parameter is both an input and an output. Callers feed the returned
		// input from outside, and steps inside the block read the matching output through
		// fromInput.
		return fStartDirect.addParameter(name);
	}
	
	@Override
	public InVal addInput(String name, Object defaultValue) {
		return fStartDirect.addParameter(name, defaultValue);
	}
	
	/**
	 * The parameter is added to the end directive, and its output side is returned for use by
	 * whoever consumes the block's result.
	 */
	@Override
	public OutVal addOutput(String name, Object defaultValue) {
		fEndDirect.addParameter(name, defaultValue);
		return fEndDirect.signature().output(name);
	}
	
	@Override
	public OutVal addOutput(String name) {
		fEndDirect.addParameter(name);
		return fEndDirect.signature().output(name);
	}


	//
	// IBlockBuilder
	//

	@Override
	public IBlockBuilder<T> starts() {
		// The start directive is appended like any other component, so it lands at the current end
		// of the list. It belongs before the block's steps.
		andThen(fStartDirect);
		return this;
	}

	@Override
	public IBlockBuilder<T> andThen(IComponent component) {
		// An ActionStep receives this block's scope on the way in. Action overrides this to also
		// pass its parent action ID.
		if (component instanceof ActionStep) {
			((ActionStep) component).scope(this.scope());
		}

		fComponents.add(component);
		return this;
	}

	@Override
	public IBlockBuilder<T> waitsFor(Message message) {
		fComponents.add(message);
		return this;

	}

	@Override
	public IBlockBuilder<T> ends() {
		andThen(fEndDirect);
		return this;
	}

	/**
	 * start a new block that will only run when a datastream writes to a value.
	 * the outVal must be a place holder that will be what the child/consumer block waits for to start.
	 */
	@Override
	public IBlockBuilder<T> consumeDataStream(Block<T> childBlock, String actionInstanceId, IOutVal streamProxy, String objName) {
		// Names take the form "<actionInstanceId>.Datastream$<n>". The returned builder comes from
		// the consumer, not from this block.
		DataStreamConsumer<T> consumer = new DataStreamConsumer<T>(actionInstanceId + ".Datastream$" + nextBuilder(), this, childBlock);
		return consumer.consume(streamProxy, objName);
	}

	/**
	 * returns outVal of passed name from the start directive, used to wire up input to other steps
	 */
	@Override
	public OutVal fromInput(String fname) {
		// Inside the block, an input is read from the start directive's output side. An undefined
		// name fails early, for example "attempting to use undefined input = 'x' from main".
		if (fStartDirect.parameter(fname) == null)
			throw new InvalidProcessException(String.format("attempting to use undefined input = '%s' from %s", fname, name()));

		return fStartDirect.parameter(fname);
	}

	/**
	 * returns inVal of passed name from the end directive, used to return result as the last thing to wire it up
	 */
	@Override
	public InVal result(String fname) {
		// Results are written into the end directive's input side. The existence check runs
		// against its output side, which addParameter always creates alongside the input.
		if (fEndDirect.parameter(fname) == null)
			throw new InvalidProcessException(String.format("attempting to use undefined output = '%s' from %s", fname, name()));

		return fEndDirect.signature().input(fname);
	}


	@Override
	public void dependentOn(IComponent predecessor) {
		if (predecessor==null) return;
		fDependentOn.add(predecessor);
	}

	@Override
	public void dependentOn(List<IComponent> predecessor){
		if (predecessor==null) return;
		fDependentOn.addAll(predecessor);
	}


	@Override
	public IComponent first() {
		return fStartDirect;
	}

	@Override
	public IComponent last() {
		return fEndDirect;
	}

	@Override
	public OutVal route() {
		return fRoute;
	}

	/**
	 * starts conditional
	 */
	@Override
	public IIfThis<T> ifThis(IOutVal condition) {
		// The if structure is appended right away. The then and else parts are then filled in
		// through the returned builder.
		IfThis<T> ifThis = new IfThis<T>("If$" + nextBuilder(), this, condition);
		andThen(ifThis.structure());
		return ifThis;
	}

	@Override
	public IBlockBuilder<T> ifThen(IOutVal condition, Block<T> thenThat, Block<T> elseThat) {
		return ifThis(condition).thenDo(thenThat).elseDo(elseThat).endIf();
	}

	@Override
	public IBlockBuilder<T> ifThen(IOutVal condition, T thenThat, T elseThat) {
		return ifThis(condition).thenDo(thenThat).elseDo(elseThat).endIf();
	}

	@Override
	public IBlockBuilder<T> forEach(String itemName, IOutVal items, Block<T> doThis) {
		return forEach(itemName).in(items).doThis(doThis);
	}

	@Override
	public IForEach<T> forEach(String itemName) {
		return forEach(itemName, null);
	}

	@Override
	public IForEach<T> forEach(String itemName, String indexName) {
		return new ForEach<T>("ForEach$" + nextBuilder(), this, itemName, indexName);
	}

	@Override
	public IDoUntil<T> doThis(Block<T> doThis) {
		return new DoUntil<T>("DoUntil$" + nextBuilder(), this, doThis);
	}

	@Override
	public IDoUntil<T> doThis(T doThis) {
		// A single component is first wrapped in an unnamed block with no origin, using Block.of.
		return new DoUntil<T>("DoUntil$" + nextBuilder(), this, Block.of("", doThis, null));
	}

	@Override
	public IBlockBuilder<T> doUntil(Block<T> doThis, IOutVal exitCondition, Integer limit) {
		DoUntil<T> thisDo = new DoUntil<T>("DoUntil$" + nextBuilder(), this, doThis);
		// A null limit leaves DoUntil with whatever default limit it has.
		if (limit != null) thisDo.withLimit(limit);
		return thisDo.until(exitCondition);
	}

	@Override
	public IBranch<T> branch(String branchName) {
		return branch(new OriginIdAndType(branchName, OriginType.FLOWLOGIC));
	}

	@Override
	public IBranch<T> branch(OriginIdAndType originIdAndType) {
		return new Branch<T>("Branch$" + nextBuilder(), originIdAndType, this);
	}

	@Override
	public IBlockBuilder<T> exit(IOutVal message) {
		// The step is always named "exit". Its reason input is set only when a message is given.
		ExitStep forceExit = new ExitStep("exit");
		InVal inVal = forceExit.input("reason");

		if (message!=null) {
			inVal.value(message);
		}

		return andThen(forceExit);
	}

	public boolean isConcurrent() {
		return fIsConcurrent;
	}

	public void isConcurrent(boolean isConcurrent) {
		fIsConcurrent = isConcurrent;
	}

	public boolean isConditional() {
		return fIsConditional;
	}

	public void setConditional(boolean isConditional) {
		fIsConditional = isConditional;
	}

	public ProcessPlan buildPlan() {
		// PlanCompiler is given the whole block, so all building must be finished before this is
		// called.
		ProcessPlan plan = new PlanCompiler(this).compile();
		return plan;
	}

	@Override
	public List<IComponent> dependentOn() {
		return fDependentOn;
	}

	Map<String, String> origins() {
		Map<String, String> origins = new HashMap<>();

		// The key is this block's route value, so route(parentRoute) must have been called first.
		// Child entries are merged afterwards and overwrite a parent entry that has the same
		// route.
		origins.put((String) route().value(), origin());

		components().forEach(c -> {
			if (c instanceof Block) {
				Map<String, String> childOrigins = ((Block<?>) c).origins();
				origins.putAll(childOrigins);
			}
		});

		return origins;
	}

	public String origin() {
		if (fOriginIdAndType == null) return null;
		return fOriginIdAndType.getId();
	}

	Map<String, OriginIdAndType> originIdAndTypes() {
		Map<String, OriginIdAndType> origins = new HashMap<>();

		origins.put((String) route().value(), fOriginIdAndType);

		components().forEach(c -> {
			if (c instanceof Block) {
				Map<String, OriginIdAndType> childOrigins = ((Block<?>) c).originIdAndTypes();
				origins.putAll(childOrigins);
			}
		});

		return origins;
	}

	@Override
	public OriginIdAndType originIdAndType() {
		return fOriginIdAndType;
	}

	/**
	 * For example, parent "main" and name "sub" give "main.sub", and a null parent gives just
	 * "sub".
	 */
	public void route(String parentRoute) {
		fRoute.value(pkgName(parentRoute));
	}

	public IOutVal send(String message) {
		// This builds a Concat of this block's route, the "." delimiter and the message text.
		return new Concat(route(), PKG_DELIM, message);
	}

	public Set<Stage> stages() {
		return Collections.unmodifiableSet(fStages);
	}

	@Override
	public IBlockBuilder<T> stageStart(Stage nextStage) {
		fStages.add(nextStage);
		// The stage is recorded in this block's set, where duplicates collapse. The step name
		// embeds the counter and the stage value, for example "StartStage$3$review".
		SetStageStep setStage = makeSetStage("StartStage$" + nextBuilder() + "$" + nextStage.value(), ProcessStage.Status.complete);
		setStage.nextStage(nextStage);

		return andThen(setStage);
	}
	@Override
	public IBlockBuilder<T> stageError(String message) {
		SetStageStep setStage = makeSetStage("ErrorStage$" + nextBuilder(), ProcessStage.Status.error);

		// This step carries status error and the given message, with no next stage.
		setStage.input("message").value(message);

		return andThen(setStage);
	}

	public String scope(){
		return fScope;
	}

	private SetStageStep makeSetStage(String stepName, ProcessStage.Status status) {
		SetStageStep setStage = new SetStageStep(stepName);
		setStage.input("status").value(status);
		return setStage;
	}

	/**
	 * Wraps a single component in a block with the component's signature
	 */
	public static <T extends IComponent> Block<T> of(String name, T t, OriginIdAndType originIdAndType) {
		// The component must also implement IComponentSignature, or this cast throws
		// ClassCastException.
		IComponentSignature sig = (IComponentSignature)t;
		Block<T> block = new Block<T>(name, new Signature(sig.inputs(), sig.outputs()), originIdAndType);

		// Each output of the wrapped component is routed into the block's end directive, so the
		// block returns whatever the component produces. A missing output is added first.
		sig.outputs().forEach((nm, val) -> { 
			if (block.output(nm) == null)
				block.addOutput(nm);
			block.result(nm).value(val);
		});
		
		// The final order is start directive, component, end directive.
		block.starts().andThen(t).ends();
		return block;

	}

	public static class BlockContext
	{
		private String fName;
		private OriginIdAndType fOriginIdAndType;
		private String fScope;
		private OutVal fRoute = new OutVal();
		private ArrayList<IComponent> fComponents = new ArrayList<IComponent>();
		private Directive fStartDirect;
		private Directive fEndDirect;
		private int fBuilderIndex = 0;
		private boolean fIsConcurrent = false;
		private boolean fIsConditional = false;
		private List<IComponent> fDependentOn = new ArrayList<IComponent>();
		private Set<Stage> fStages = new HashSet<Stage>();

		/**
		 * Both directives are created immediately from an empty signature, so they are never null
		 * even if withSignature is never called.
		 */
		public BlockContext(String name, OriginIdAndType fOrigingIdAndType)
		{
			super();

			fName = name;
			this.fOriginIdAndType = fOrigingIdAndType;
			withSignature(new Signature());
		}


		public BlockContext withScope(String scope) {
			this.fScope = scope;
			return this;
		}

		/**
		 * This replaces both directives. The start directive takes the signature's inputs and the
		 * end directive takes its outputs.
		 */
		public BlockContext withSignature(Signature signature)
		{
			fStartDirect = new Directive(Directive.START, signature.inputs());
			fEndDirect = new Directive(Directive.END, signature.outputs());

			return this;
		}

		public static BlockContext createBlockContext(String name, OriginIdAndType fOrigingIdAndType){
			return new BlockContext(name, fOrigingIdAndType);
		}
	}
}
