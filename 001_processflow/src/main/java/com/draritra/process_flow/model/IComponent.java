package com.draritra.process_flow.model;

import com.draritra.process_flow.val.OutVal;

import java.util.List;

/**
 * A generic level of computation that has an input, output and signature label.
 * Any "thing" like an op, action, flow, sub-flow, etc. can be composed together using this.
 */
public interface IComponent {
	

	public static final String PKG_DELIM = ".";
	
	public String name();
	
	/**
	 * route of this component, built from its package name
	 */

	public OutVal route();	
	
	
	public List<IComponent> dependentOn();
	
	public void dependentOn(IComponent predecessor);

	/**
	 * The default drops the whole list, so implementations that need list dependencies must
	 * override it.
	 */
	public default void dependentOn(List<IComponent> predecessors){}

	/**
	 * Block overrides this to return its start directive, and last() returns its end directive.
	 */
	public default IComponent first() { return this; }
	
	public IComponent last();
	
	/**
	 * A null package gives the bare name; otherwise "pkg" and "step" give "pkg.step".
	 */
	default String pkgName(String pkg) {
		return (pkg!=null ? pkg + PKG_DELIM : "") + name();
	}

	default void assemble() {}
	

	
}
