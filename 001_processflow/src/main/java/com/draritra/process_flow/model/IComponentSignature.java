/*
 * A read-only view of a component's named inputs and outputs. The single lookups fetch one value
 * by name, and the maps return all of them.
 */
package com.draritra.process_flow.model;

import com.google.common.collect.ImmutableMap;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

/**
 * A pure interface, every ActionStep must implement this
 */
public interface IComponentSignature {

	public InVal input(String name);

	public OutVal output(String name);

	public ImmutableMap<String, InVal> inputs();

	public ImmutableMap<String, OutVal> outputs();

}
