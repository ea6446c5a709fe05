/*
 * Shared string keys for the SSH operations, grouped as action inputs, action outputs and keys of
 * the payload message exchanged about an operation, plus one error text and the prefix that marks
 * a sync-file command. Every member is a static constant, and the private constructor keeps the
 * class from being instantiated.
 */
package com.draritra.process_flow.operation.ssh;

/**
 * Constants use in the SSH Op Implementations
 */
public class SshOperationConstants {

    /**
     * Private so the class serves only as a holder of constants.
     */
    private SshOperationConstants() {
    }

    // Action Input Constants
    public static final String USE_CONNECTION_ALIAS = "use_connection_alias";
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_ALIAS = "connection_alias";
    public static final String CREDENTIAL_ALIAS = "credential_alias";
    public static final String HOST = "host";
    public static final String USE_MID = "use_mid";
    public static final String MID_APPLICATION = "mid_application";
    public static final String CAPABILITIES = "capabilities";
    public static final String COMMAND = "command";
    public static final String DIRECTORY = "directory";
    public static final String LONG_RUNNING = "long_running";
    public static final String MUST_SUDO = "must_sudo";

    // Action Output Constants
    public static final String OUTPUT = "output";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String STATUS_CODE = "status_code";

    // Payload Message Constants
    public static final String SOURCE = "source";
    public static final String NAME = "name";
    /**
     * The constant's name and its key differ: code using CONTEXT_ID reads and writes the key
     * "flowId".
     */
    public static final String CONTEXT_ID = "flowId";
    public static final String MID_NAME = "midName";
    public static final String SSH_OPERATION_COMPLETE_MESSAGE_INPUT = "operationCompleteMessage";
    public static final String OPERATION_TYPE = "operationType";
    /**
     * Unlike its neighbours this is a value, the operation type name, rather than a map key.
     */
    public static final String OPERATION_NAME = "SSH";

    // comm error strings
    public static final String INVALID_COMMAND_ERROR = "Sync file command syntax is wrong. Use the following syntax - ${syncFile(\"my.profile\")}";

    // sync commands
    public static final String SYNC_FILE_PREFIX = "syncFile(";

}
