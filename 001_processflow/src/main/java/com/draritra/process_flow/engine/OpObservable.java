package com.draritra.process_flow.engine;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps information about which ops this op observes, and whether it is a
 * predecessor. The predecessor flag is cleared once nothing is observed
 * anymore.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class)
public class OpObservable {
	// currently a simple array list. if this gets large, we could move to hash
	// map (hash set).
	@JsonProperty("observing")
	private List<String> fObserving = new ArrayList<String>();

	// special case where we are the predecessor (and not the current).
	@JsonProperty("predecessor")
	private boolean fPredecessor = false;

	/**
	 * Returns the live list; changes made through it affect this object.
	 */
	List<String> observing() {
		return fObserving;
	}

	void predecessor(boolean predecessor) {
		fPredecessor = predecessor;
	}

	boolean predecessor() {
		return fPredecessor;
	}

	/**
	 * List.remove drops only the first matching entry, so an id added twice stays observed after
	 * one removal. The predecessor flag clears whenever the list ends up empty, even if the id was
	 * absent.
	 */
	void removeObservable(String id) {
		fObserving.remove(id);
		// if we are no longer observing anything we are no longer
		// a predecessor as well.
		if (fObserving.size() == 0) {
			fPredecessor = false;
		}
	}

	void addObserving(String id) {
		fObserving.add(id);
	}
}
