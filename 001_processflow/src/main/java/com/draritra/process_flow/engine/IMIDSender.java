/*
 * Contract for sending a message string to a given mid, with two shared constant strings.
 */
package com.draritra.process_flow.engine;

public interface IMIDSender {
    public static final String PROBE_COMPLETE = "/probe/complete";
    public static final String MOCK_MID = "__MOCK_MID__";

    public void send(String mid, String message);

}
