/*
 * Forwards flow debug messages to the platform Log at debug level.
 */
package com.draritra.process_flow;

import com.glide.util.Log;

public class FlowLogger {

	public static void debug(String debugMessage) {
		Log.debug(debugMessage);
	}

}
