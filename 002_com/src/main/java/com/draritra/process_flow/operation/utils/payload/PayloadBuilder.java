/*
 * Common contract for builders that turn a configuration into text payload.
 */
package com.draritra.process_flow.operation.utils.payload;

import java.io.IOException;

public interface PayloadBuilder {
	public String createPayload() throws IOException;
}
