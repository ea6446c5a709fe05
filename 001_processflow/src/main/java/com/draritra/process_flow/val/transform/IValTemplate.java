/*
 * Contract for objects that produce a T by resolving references against a list of output values.
 * Jackson records the implementing class under "@class".
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draritra.process_flow.val.IOutVal;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public interface IValTemplate <T> {
	public T applyReferences(List<IOutVal> outValRefs);
}
