package com.draritra.process_flow.model.builder;

import com.draritra.process_flow.engine.steps.ConditionalBranchStep;
import com.draritra.process_flow.engine.steps.ProcessMessageStep;
import com.draritra.process_flow.model.Block;
import com.draritra.process_flow.model.IComponent;
import com.draritra.process_flow.model.Message;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.OutVal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Assembly part of an 'if-then [elseif] [else]' construct.
 * This assembly code sets up the steps and message receivers in the enclosing block.
 *
 * @param <T> The class of {@link IComponent} enclosing the assembled conditional branch
 *
 */
public class IfThis<T extends IComponent> implements IIfThis<T>, IIfThis.IThen<T>, IIfThis.IElse<T> {

	private String fUniqueName;
	private IBlockBuilder<T> fParent;
	private IOutVal fCondition;
	private Block<T> fIfBlock;
	private Block<T> fThenBlock;
	private Block<T> fElseBlock;
	private List<IfThis<T>.ElseIf> fElseIfs;

	/**
	 * Set up the top of a conditional chain
	 */
	public IfThis(String uniqueName, IBlockBuilder<T> parent, IOutVal condition) {
		fUniqueName = uniqueName;
		fParent = parent;
		fCondition = condition;
		fElseIfs = new ArrayList<IfThis<T>.ElseIf>();
		// Built up front so structure() can hand out the block before endIf() fills it. It takes
		// the parent's origin.
		fIfBlock = new Block<T>(fUniqueName, fParent.originIdAndType());
	}

	public Block<T> structure() {
		return fIfBlock;
	}

	/**
	 * Define what happens in the case of positive evaluation of a test condition
	 */
	@Override
	public IThen<T> thenDo(Block<T> thenBlock) {
		fThenBlock = thenBlock;
		return this;
	}

	/**
	 * Special case where there is single link 'then' block (helper)
	 */
	@Override
	public IThen<T> thenDo(T thenComponent) {
		Block<T> thenBlock = new Block<T>(fUniqueName + "$Then", fParent.originIdAndType());
		thenBlock.starts().andThen(thenComponent).ends();
		return thenDo(thenBlock);
	}

	/**
	 * Define what happens when none of the conditions holds
	 */
	@Override
	public IElse<T> elseDo(Block<T> elseBlock) {
		fElseBlock = elseBlock;
		return this;
	}

	/**
	 * Special case where there is single link 'else' block (helper)
	 */
	@Override
	public IElse<T> elseDo(T component) {
		Block<T> elseBlock = new Block<T>(fUniqueName + "$Else", fParent.originIdAndType());
		elseBlock.starts().andThen(component).ends();
		return elseDo(elseBlock);
	}

	/**
	 * Define an alternative conditional
	 */
	@Override
	public IElseIf<T> elseIf(IOutVal condition) {
		ElseIf elseIf = new ElseIf(condition);
		fElseIfs.add(elseIf);
		return elseIf;
	}

	/**
	 * Return to builder level of enclosing action
	 * @return parent builder
	 */
	@Override
	public IBlockBuilder<T> endIf() {
		// assemble() runs only from here, so a chain never closed with endIf() leaves the if block
		// empty.
		assemble();
		return fParent;
	}

	/**
	 * Assemble the if-then- elseif - else construct
	 */
	private void assemble() {
		// Collect components of IF THEN construct
		LinkedHashMap<IOutVal, Block<T>> branches = new LinkedHashMap<IOutVal, Block<T>>();
		// The LinkedHashMap keeps the order written: if, then each elseIf, then else. A key equal
		// to an earlier one replaces that entry's block but keeps its place.
		branches.put(fCondition, fThenBlock);
		// Every elseIf needs a then block before endIf(), because block.name() is read for each
		// entry below.
		fElseIfs.forEach(elseIf -> {
			branches.put(elseIf.fCondition, elseIf.fThenBlock);
		});
		if (fElseBlock != null) {
			branches.put(new OutVal(true), fElseBlock);       // 'true' always matches, so the else branch comes last
		}
		// Conditional branch routes
		ConditionalBranchStep evalConditions = new ConditionalBranchStep("evalConditions");
		evalConditions.parentRoute().value(fIfBlock.route());
		int i = 0;
		fIfBlock.starts().andThen(evalConditions);
		// Loop over conditions assembling fork/join structure with conditional branch and message rendezvous
		for (IOutVal condition : branches.keySet()) {
			Block<T> block = branches.get(condition);
			// The index prefix keeps names distinct when blocks share a name. For example, two
			// helper-built then blocks both named "x$Then" become "_0_x$Then" and "_1_x$Then".
			String uniqueBranchName = String.format("_%d_%s", i++, block.name());
			// Message the conditional branch step sends to start this branch
			Message branchTo = new Message("/if/" + uniqueBranchName);
			evalConditions.addConditionalBranch(condition, branchTo.name());
			ProcessMessageStep endIf = new ProcessMessageStep("endIf" + uniqueBranchName);
			// Every branch closes with the same end message built from the if block's route, so
			// the block ends the same way whichever branch ran.
			endIf.message().value("{0}./end", fIfBlock.route());
			// Each branch starts only when its own message arrives, so only the branch chosen by
			// evalConditions runs.
			fIfBlock.waitsFor(branchTo).andThen(block).andThen(endIf);
		}
		fIfBlock.ends();
	}

	class ElseIf implements IIfThis.IElseIf<T> {

		IOutVal fCondition;
		Block<T> fThenBlock;

		private ElseIf(IOutVal condition) {
			fCondition = condition;
		}

		@Override
		public IThen<T> thenDo(Block<T> thenBlock) {
			fThenBlock = thenBlock;
			return IfThis.this;
		}

		@Override
		public IThen<T> thenDo(T thenComponent) {
			// This uses the same name as the top-level then helper. The index prefix in assemble()
			// tells them apart.
			Block<T> thenBlock = new Block<T>(fUniqueName + "$Then", fParent.originIdAndType());
			thenBlock.starts().andThen(thenComponent).ends();
			return thenDo(thenBlock);
		}
	}
}
