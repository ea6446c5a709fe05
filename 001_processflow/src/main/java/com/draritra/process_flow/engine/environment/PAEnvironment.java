/*
 * Jackson-mapped pair of an execution environment and the names of candidate MID servers, from
 * which one MID can be chosen at random.
 */
package com.draritra.process_flow.engine.environment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.model.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PAEnvironment {
	@JsonProperty("env")
	private Environment fEnv;

	@JsonProperty("midNameList")
	private List<String> fMidNameList;

	public PAEnvironment(){
		//Needed for Jackson
	}

	public PAEnvironment(Environment env) {
		fEnv = env;
	}

	public PAEnvironment(Environment env, String midName){
		fEnv = env;
		fMidNameList = new ArrayList<>(Arrays.asList(midName));
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through here; the
	 * single-name constructor instead builds its own list.
	 */
	public PAEnvironment(Environment env, List<String> midNameList) {
		fEnv = env;
		fMidNameList = midNameList;
	}

	public Environment getEnv() {
		return fEnv;
	}

	public List<String> getMidNameList() {
		return fMidNameList;
	}

	/**
	 * An empty list makes nextInt(0) throw IllegalArgumentException, and a list never set makes
	 * size() throw NullPointerException.
	 */
	public String selectRandomMid() {
		Random r = new Random();
		int randInd = r.nextInt(fMidNameList.size());
		return fMidNameList.get(randInd);
	}
}
