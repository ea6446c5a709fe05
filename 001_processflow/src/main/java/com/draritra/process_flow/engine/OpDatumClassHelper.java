/*
 * Classifies an op class name by loading the class: listeners are DirectiveOperation subtypes,
 * messages are MessageOperation subtypes, and call blocks are exactly CallBlockOperation. Each
 * answer is cached per name in its own static map, and later calls for that name reuse it.
 */
package com.draritra.process_flow.engine;

import java.util.HashMap;
import java.util.Map;

public class OpDatumClassHelper {

	private static Map<String, Boolean> fIsListenerMap = new HashMap<String, Boolean>();
	private static Map<String, Boolean> fIsMesssgeMap = new HashMap<String, Boolean>();
	private static Map<String, Boolean> fIsCallBlockMap = new HashMap<String, Boolean>();

	public static boolean isListener(String opClass) {
		Boolean isListener = fIsListenerMap.get(opClass);
		if (isListener == null) {
			try {
				isListener = DirectiveOperation.class.isAssignableFrom(Class.forName(opClass));
				fIsListenerMap.put(opClass, isListener);
			} catch (ClassNotFoundException e) {
				// A name that cannot be loaded yields false and is not cached, so each later call
				// retries Class.forName.
				return false;
			}
		}
		return isListener;
	}

	public static boolean isMessage(String opClass) {
		Boolean isMessage = fIsMesssgeMap.get(opClass);
		if (isMessage == null) {
			try {
				isMessage = MessageOperation.class.isAssignableFrom(Class.forName(opClass));
				fIsMesssgeMap.put(opClass, isMessage);
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		return isMessage;
	}

	public static boolean isCallBlock(String opClass) {
		Boolean isCallBlock = fIsCallBlockMap.get(opClass);
		if (isCallBlock == null) {
			try {
				// This is an exact class match, so subclasses of CallBlockOperation are not call
				// blocks.
				isCallBlock = CallBlockOperation.class.equals(Class.forName(opClass));
				fIsCallBlockMap.put(opClass, isCallBlock);
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		return isCallBlock;
	}
}
