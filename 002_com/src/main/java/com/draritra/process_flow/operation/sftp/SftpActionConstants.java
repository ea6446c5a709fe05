/*
 * Holds the string keys and fixed values shared by the SFTP operation: input names read from the
 * flow step, parameter keys placed in the map handed to the execution wrapper, keys kept in
 * runtime info across retries, command names matched by SftpOperation, and option values.
 * SftpOperation copies many inputs into the parameter map under the very same names. Changing one
 * of those values therefore changes both the input it reads and the key the wrapper receives.
 */
package com.draritra.process_flow.operation.sftp;

public class SftpActionConstants {

	/**
	 * Endpoint keys; SftpOperation reads TARGET_HOST and TARGET_PORT only when the target
	 * connection is defined inline, while source host and port come from the resolved connection
	 * info.
	 */
	public static final String SOURCE_HOST = "source_host";
	public static final String SOURCE_PORT = "source_port";
	public static final String SOURCE_FILE_PATH = "source_file_path";
	public static final String TARGET_HOST = "target_host";
	public static final String TARGET_PORT = "target_port";
	public static final String TARGET_FILE_PATH = "target_file_path";

	public static final String SOURCE_CREDENTIALS_TAG = "source_credential_tag";
	public static final String TARGET_CREDENTIALS_TAG = "target_credential_tag";
	public static final String SOURCE_CREDENTIALS_ID = "source_credentials";
	public static final String TARGET_CREDENTIALS_ID = "target_credentials";

	public static final String SOURCE_FIXED_CREDENTIALS_ID = "source_fixed_credentials";
	public static final String TARGET_FIXED_CREDENTIALS_ID = "target_fixed_credentials";
	
	//Named Connection & Alias inputs
	public static final String TARGET_CONNECTION = "target_connection";
	/**
	 * TARGET_CREDENTIAL_ALIAS is read only for an inline target; CONNECTION_ALIAS_ID and
	 * CREDENTIAL_ALIAS are the input names SftpOperation reports to its base class for the source
	 * side.
	 */
	public static final String TARGET_CREDENTIAL_ALIAS = "target_credential_alias";
	public static final String CONNECTION_ALIAS_ID = "connection_alias";
	public static final String CREDENTIAL_ALIAS = "credential_alias";
	/**
	 * TAG here and SYS_ID below are attribute names read from a resolved Credential to fill the
	 * credential tag and id.
	 */
	public static final String TAG = "tag";
	public static final String CREDENTIAL_ID = "credential_id";

	// MFT inputs
	public static final String INCLUDE_FILES = "include_files";
	public static final String EXCLUDE_FILES = "exclude_files";
	public static final String TARGET_CONNECTION_ALIAS = "target_connection_alias";
	public static final String SYS_ID = "sys_id";
	/**
	 * Runtime-info and parameter keys for partial retries; unlike the snake_case keys they contain
	 * spaces and capitals, so they should be used through these constants. RETRY_INDEX and
	 * RETRY_CONTEXT_ID are stored together, LAST_RETRY is sent as "true" or "false", and NO_RETRY
	 * is only ever sent as "true".
	 */
	public static final String RETRY_INDEX = "Retry Index";
	public static final String RETRY_CONTEXT_ID = "Retry Context Id";
	public static final String LAST_RETRY = "Last Retry";
	public static final String NO_RETRY = "No Retry";
	/**
	 * TOTAL_FAILURES holds the non-retryable file errors from the last partial-retry output;
	 * TOTAL_RETRY_COUNT is an Integer counter in runtime info that starts at 1.
	 */
	public static final String TOTAL_FAILURES = "total_failures";
	public static final String TOTAL_RETRY_COUNT = "total_retry_count";

	// Command names
	public static final String COPY_FILE_COMMAND = "copy_file";
	/**
	 * Values of the "command" input; getParamMapForCommand switches on these and rejects anything
	 * else, including SET_FILE_ATTRIBUTES_ORCHESTRATION_COMMAND and
	 * REMOVE_EMPTY_DIRECTORY_COMMAND, for which it has no case.
	 */
	public static final String COPY_DIRECTORY_COMMAND = "copy_directory";
	public static final String GET_FILE_LIST_COMMAND = "get_file_list";
	public static final String REMOVE_FILE_COMMAND = "remove_file";
	public static final String REMOVE_FILES_COMMAND = "remove_files";
	public static final String DELETE_DIRECTORY_COMMAND = "delete_directory";
	public static final String RENAME_FILE_OR_DIRECTORY_COMMAND = "rename_file_or_directory";
	public static final String SET_FILE_ATTRIBUTES_COMMAND = "set_file_attributes";
	public static final String SET_FILE_ATTRIBUTES_ORCHESTRATION_COMMAND = "set_file_attributes_orchestration";
	public static final String CREATE_DIRECTORY_COMMAND = "create_directory";
	public static final String REMOVE_EMPTY_DIRECTORY_COMMAND = "remove_empty_directory";

	// Dir Action constants
	public static final String SOURCE_DIRECTORY = "source_directory";
	/**
	 * INCLUDE_SUBFOLDERS is copied for listing, file removal, directory copy and directory delete;
	 * SOURCE_PATH is required by every command, TARGET_PATH by copies and rename.
	 */
	public static final String INCLUDE_SUBFOLDERS = "include_subfolders";
	public static final String SOURCE_PATH = "source_path";
	public static final String TARGET_PATH = "target_path";

	/**
	 * Inputs copied verbatim, without sanitizing, for set_file_attributes only.
	 */
	public static final String USER_ID = "userid";
	public static final String GROUP_ID = "groupid";
	public static final String PERMISSIONS = "permissions";
	public static final String ACCESSED_TIMESTAMP = "accessed_timestamp";
	public static final String MODIFIED_TIMESTAMP = "modified_timestamp";

	/**
	 * Parameter key for the sanitized target path of copy_directory.
	 */
	public static final String TARGET_DIRECTORY = "target_directory";

	// MFT Command constants (Copy, Move, Rename, Delete etc.)
	public static final String DATE_TIME_FORMAT = "datetime_format";
	/**
	 * Copied as display strings for copy_directory only; SftpOperation does no parsing or range
	 * checking of sizes, dates or orders.
	 */
	public static final String PRESERVE_FILE_ATTRIBUTES = "preserve_file_attributes";
	public static final String APPLY_MOVE_CONDITIONS = "apply_move_conditions";
	public static final String MIN_FILE_SIZE_IN_BYTES = "min_file_size_in_bytes";
	public static final String MAX_FILE_SIZE_IN_BYTES = "max_file_size_in_bytes";
	public static final String FILE_IS_NEWER_THAN = "file_is_newer_than";
	public static final String FILE_IS_OLDER_THAN = "file_is_older_than";
	public static final String MOVE_ORDER = "move_order";
	public static final String SORT_ORDER = "sort_order";
	public static final String DUPLICATE_FILE_ACTION = "duplicate_file_action";
	public static final String MAXIMUM_NUMBER_OF_RETRIES = "maximum_number_of_retries";
	public static final String MAXIMUM_NUMBER_OF_FAILURES = "maximum_number_of_failures";
	public static final String TIME_BETWEEN_RETRIES = "time_between_retries";
	public static final String UPON_FAILURE_REMOVE_FILES_ON_TARGET = "upon_failure_remove_files_on_target";
	public static final String UPON_SUCCESS_REMOVE_FILES_FROM_SOURCE = "upon_success_remove_files_from_source";
	public static final String MAX_NUMBER_OF_FILES = "max_number_of_files";
	public static final String TARGET_FILE_FORMAT = "target_file_format";
	public static final String TARGET_FILE_NAME_FORMAT = "target_file_name_format";
	public static final String TARGET_DIRECTORY_NAME_FORMAT = "target_directory_name_format";
	/**
	 * Option values for the sort and move order inputs; SftpOperation never compares against them
	 * itself.
	 */
	public static final String ORDER_ASCENDING = "ascending";
	public static final String ORDER_DESCENDING = "descending";
	public static final String ORDER_BY_FILE_NAME = "by_file_name";
	public static final String ORDER_BY_FILE_SIZE = "by_file_size";
	public static final String ORDER_BY_TIMESTAMP = "by_timestamp";
	/**
	 * Option values for DUPLICATE_FILE_ACTION.
	 */
	public static final String OVERWRITE_IF_EXIST = "overwrite_if_file_exists";
	public static final String DO_NOT_MOVE = "do_not_move";
	public static final String RENAME_WITH_INDEX = "rename_with_index";

	/**
	 * Literal ${...} tokens; SftpOperation does not substitute them itself.
	 */
	public static final String FILE_NAME_VARIABLE = "${SourceFile}";
	public static final String DATE_TIME_VARIABLE = "${DateTime}";
	// File types
	public static final String TYPE_FILE = "-";
	/**
	 * Single-character type markers in the style of the first character of a Unix long listing.
	 */
	public static final String TYPE_DIRECTORY = "d";

	// Common outputs
	public static final String STATUS_SUCCESS = "success";
	/**
	 * Status strings; SftpOperation's own retry decision reads the status enum on SftpOpOutput,
	 * not these.
	 */
	public static final String STATUS_FAILURE = "failure";
	public static final String STATUS_SKIPPED = "skipped";
	public static final String ERROR_MESSAGE = "error_message";
	// Command outputs
	public static final String OUTPUT = "output";
	/**
	 * CONTEXT_ID names an output key; retry context ids travel under RETRY_CONTEXT_ID instead.
	 */
	public static final String CONTEXT_ID = "context_id";

	/**
	 * Private constructor so the class serves only as a holder of constants and has no instances.
	 */
	private SftpActionConstants() {
	}
}
