/*
 * Runs one SFTP command as a retryable integration step: invoke builds a string parameter map from
 * the step's inputs, resolves source and, for copies, target connection details, then hands all
 * three to the ISftpExecutionWrapper from the execution context and publishes its result and error
 * message as outputs. getParamMapForCommand fills fSource and fTarget as side effects, so it must
 * run before execute. The wrapper output is kept in fSftpOutput so checkRetryConditions can read
 * its status, and partial-retry progress is saved in runtime info and fed back into the parameters
 * on the next attempt.
 */
package com.draritra.process_flow.operation.sftp;

import static com.draritra.process_flow.operation.sftp.SftpActionConstants.*;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.glide.util.StringUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.core_automation_common.logging.Logger;
import com.draritra.core_automation_common.logging.LoggerFactory;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IIntegrationInfoResolver;
import com.draritra.process_flow.integration.IntegrationDataUtil;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.integration.IntegrationMetadata;
import com.draritra.process_flow.operation.RetryableIntegrationOperation;
import com.draritra.process_flow.operation.sftp.model.SftpConnectionDetails;
import com.draritra.process_flow.operation.sftp.model.SftpOpOutput;
import com.draritra.process_flow.val.InVal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SftpOperation extends RetryableIntegrationOperation {
	
	/**
	 * Only these input and output names are passed to the inherited size helper when payload sizes
	 * are calculated.
	 */
	private static final List<String> INPUT_PAYLOAD_WHITELIST = Lists.newArrayList("command");
	private static final List<String> OUTPUT_PAYLOAD_WHITELIST = Lists.newArrayList("output", "error_message");

	private static final String UNKNOWN_COMMAND_ERROR_MESSAGE = "Unknown command chosen";
	private static final String CREDENTIALS_MISSING = "Credentials are missing";
	private static final String PATH_MISSING = "Path value is empty";
	private static final String UNABLE_TO_LOAD_CONNECTION_MESSAGE = "Unable to load connection with alias ID:  <a href=\"/sys_alias.do?sys_id=\" target=\"blank\">Open Connection Alias</a>";
	/**
	 * Input name groups copied into the parameter map per command; each name doubles as its
	 * parameter key.
	 */
	private static final String[] INPUTS_FOR_DIR_ACTIONS = { EXCLUDE_FILES, INCLUDE_FILES, INCLUDE_SUBFOLDERS };
	private static final String[] INPUTS_FOR_MFT_ACTIONS = { DATE_TIME_FORMAT, PRESERVE_FILE_ATTRIBUTES, APPLY_MOVE_CONDITIONS, MIN_FILE_SIZE_IN_BYTES, MAX_FILE_SIZE_IN_BYTES, FILE_IS_NEWER_THAN,
			FILE_IS_OLDER_THAN, MOVE_ORDER, SORT_ORDER, DUPLICATE_FILE_ACTION, MAXIMUM_NUMBER_OF_FAILURES, UPON_FAILURE_REMOVE_FILES_ON_TARGET,
			UPON_SUCCESS_REMOVE_FILES_FROM_SOURCE, TARGET_FILE_NAME_FORMAT, TARGET_DIRECTORY_NAME_FORMAT };
	private static final String[] INPUTS_FOR_SET_PERMISSIONS = { USER_ID, GROUP_ID, PERMISSIONS, ACCESSED_TIMESTAMP, MODIFIED_TIMESTAMP };
	private static final Logger fLogger = LoggerFactory.getLogger(SftpOperation.class);
	/**
	 * Set by invoke and read by checkRetryConditions, so that check works only after an execute
	 * call has returned.
	 */
	private SftpOpOutput fSftpOutput;
	/**
	 * Rebuilt from scratch by each getParamMapForCommand call.
	 */
	private Map<String, String> fParams;
	private SftpConnectionDetails fSource;
	/**
	 * fTarget is assigned only by copy commands; other commands leave whatever it held, null on a
	 * fresh instance.
	 */
	private SftpConnectionDetails fTarget;

	public SftpOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	public void invoke() throws OpException {
		// Parameters are built first because that step also assigns fSource and fTarget, which
		// execute receives.
		try {
			fParams = getParamMapForCommand();
			ISftpExecutionWrapper executionWrapper = executionContext().getInstance(ISftpExecutionWrapper.class);
			fSftpOutput = executionWrapper.execute(fParams, fSource, fTarget);
			output(OUTPUT).value(fSftpOutput.getResult());
			output(ERROR_MESSAGE).value(fSftpOutput.getExecutionError());
			// Both outputs are set before the retry check, so a retried attempt still exposes the
			// last result and error.
			if (checkRetryConditionsAndCount()) {
				retry();
			}
		} catch (SftpCommandException e) {
			fLogger.error(e.getMessage());
			output(ERROR_MESSAGE).value(e.getMessage());
		}
	}

	@Override
	public boolean checkRetryConditions() {
		// Only RETRY and RETRY_PARTIAL request a retry; any other status returns false. Both
		// return true even when the retry count is exhausted, in which case only the total count
		// increment is skipped.
		switch (fSftpOutput.getStatus()) {
		case RETRY:
			if (!retryCountExhausted()) {
				incrementTotalRetryCount();
			}
			return true;
		case RETRY_PARTIAL:
			if (!retryCountExhausted()) {
				incrementTotalRetryCount();
			}

			// A changed retry index resets retry_count: stored index 3 with output index 5 sets it
			// to 0 before 5 is stored, while index 3 again leaves it alone. The cast needs the
			// stored value to be an Integer.
			if (runtimeInfo().containsKey(RETRY_INDEX) && fSftpOutput.getRetryIndex() != (int) runtimeInfo().get(RETRY_INDEX)) {
				addRuntimeInfo("retry_count", 0);
			}
			// Index and context id are written together, which setPartialRetryFields relies on
			// when it reads both after checking only for RETRY_INDEX.
			addRuntimeInfo(RETRY_INDEX, fSftpOutput.getRetryIndex());
			addRuntimeInfo(RETRY_CONTEXT_ID, fSftpOutput.getContextId());
			if (fSftpOutput.getNonRetryableFileErrors() != null) {
				addRuntimeInfo(TOTAL_FAILURES, fSftpOutput.getNonRetryableFileErrors());
			}

			return true;
		default:
			return false;
		}
	}

	/**
	 * The source path is checked before the command name, so a blank path reports the path error
	 * even for an unknown command. It reaches the map twice: sanitized under "path" and raw under
	 * source_path.
	 */
	public Map<String, String> getParamMapForCommand() throws SftpCommandException, OpException {

		fParams = new HashMap<String, String>();

		String command = input("command").displayValue();

		fParams.put("command", command);

		fParams.put("path", sanitizePath(input(SOURCE_PATH).displayValue()));
		setSourceConnectionDetails();
		copyFromInputsToParamMap(SOURCE_PATH);

		// create_directory and remove_file need nothing beyond the path and source connection.
		switch (command) {
		case SftpActionConstants.COPY_DIRECTORY_COMMAND:
			setFieldsForCopyDirectory();
			break;
		case SftpActionConstants.COPY_FILE_COMMAND:
			setFieldsForCopyFile();
			break;
		case SftpActionConstants.CREATE_DIRECTORY_COMMAND:
			//do nothing
			break;
		case SftpActionConstants.DELETE_DIRECTORY_COMMAND:
			setFieldsForDeleteDirectory();
			break;
		case SftpActionConstants.GET_FILE_LIST_COMMAND:
			setFieldsForGetFileList();
			break;
		case SftpActionConstants.REMOVE_FILE_COMMAND:
			//do nothing
			break;
		case SftpActionConstants.REMOVE_FILES_COMMAND:
			setFieldsForRemoveFiles();
			break;
		case SftpActionConstants.RENAME_FILE_OR_DIRECTORY_COMMAND:
			setFieldsForRename();
			break;
		case SftpActionConstants.SET_FILE_ATTRIBUTES_COMMAND:
			setFieldsForFileAttributes();
			break;
		default:
			throw new SftpCommandException(UNKNOWN_COMMAND_ERROR_MESSAGE);
		}
		return fParams;
	}
	
	/**
	 * Rejects a blank path, then drops at most one trailing slash unless the path is the root:
	 * "/data/in/" becomes "/data/in", "/" stays "/", and "/a//" becomes "/a/".
	 */
	private String sanitizePath(String path) throws SftpCommandException {
		if (StringUtil.isWhiteSpace(path)) {
			throw new SftpCommandException(PATH_MISSING);
		}
		
		return path.substring(0, path.length() - (path.endsWith("/") && path.length() > 1 ? 1 : 0));
	}

	private void setFieldsForCopyFile() throws OpException, SftpCommandException {
		setTargetConnectionDetails();
		fParams.put(SOURCE_FILE_PATH, sanitizePath(input(SOURCE_PATH).displayValue()));
		fParams.put(TARGET_FILE_PATH, sanitizePath(input(TARGET_PATH).displayValue()));
	}

	private void setFieldsForCopyDirectory() throws OpException, SftpCommandException {
		// Reads the same path inputs as a file copy under directory keys, then adds the dir, MFT
		// and retry fields.
		setTargetConnectionDetails();
		fParams.put(SOURCE_DIRECTORY, sanitizePath(input(SOURCE_PATH).displayValue()));
		fParams.put(TARGET_DIRECTORY, sanitizePath(input(TARGET_PATH).displayValue()));
		setFieldsForDirAction();
		setMFTRelatedFields();
		setPartialRetryFields();
	}

	private void setMFTRelatedFields() {
		copyFromInputsToParamMap(INPUTS_FOR_MFT_ACTIONS);
	}
	
	private void setPartialRetryFields() {
		// NO_RETRY is added only on a first attempt, when there is no retry info or its count is
		// 0.
		if(retryInfo == null || retryInfo.getRetryCount() == 0) {
			fParams.put(NO_RETRY, Boolean.valueOf(true).toString());
		}
		// Progress from an earlier partial run is passed back only on repeat calls with a stored
		// index; LAST_RETRY marks whether this attempt is the final one.
		if (!isUniqueCall() && runtimeInfo().containsKey(RETRY_INDEX)) {
			fParams.put(RETRY_INDEX, runtimeInfo().get(RETRY_INDEX).toString());
			fParams.put(RETRY_CONTEXT_ID, runtimeInfo().get(RETRY_CONTEXT_ID).toString());
			fParams.put(LAST_RETRY, Boolean.valueOf(retryCountExhausted()).toString());
			if (runtimeInfo().containsKey(TOTAL_FAILURES)) {
				fParams.put(TOTAL_FAILURES, runtimeInfo().get(TOTAL_FAILURES).toString());
			}
		}
	}
	
	private void setFieldsForRemoveFiles() {
		setFieldsForDirAction();
		setPartialRetryFields();
	}

	private void setFieldsForDeleteDirectory() {
		// Delete takes only the subfolder flag, not the include or exclude patterns.
		copyFromInputsToParamMap(INCLUDE_SUBFOLDERS);
		setPartialRetryFields();
	}

	private void setFieldsForFileAttributes() {
		copyFromInputsToParamMap(INPUTS_FOR_SET_PERMISSIONS);
	}

	private void setFieldsForRename() throws SftpCommandException {
		// Rename uses the target_path input as the new path and resolves no target connection.
		fParams.put("new_path", sanitizePath(input(TARGET_PATH).displayValue()));
	}

	private void setFieldsForGetFileList() {
		setFieldsForDirAction();
	}

	private void setFieldsForDirAction() {
		copyFromInputsToParamMap(INPUTS_FOR_DIR_ACTIONS);
	}

	private void setSourceConnectionDetails() throws OpException {
		fSource = new SftpConnectionDetails();
		IConnectionInfo sourceConnectionInfo = getIntegrationInfo().getConnectionInfo();

		setHostPortFromConnectionInfo(fSource, sourceConnectionInfo);

		// Host and port always come from the connection info; an inline source takes its
		// credential from the credential alias, otherwise from the connection's credential sys id.
		if (inlineConnection()) {
			setCredentialFromAlias(fSource, getCredentialAlias());
		} else {
			setCredentialFromConnectionInfo(fSource, sourceConnectionInfo);
		}
	}

	private void setCredentialFromConnectionInfo(SftpConnectionDetails connection, IConnectionInfo connectionInfo)
			throws OpException {
		connection.setCredId(connectionInfo.getCredentialSysId());
	}

	/**
	 * Throws OpException when the alias resolves to no credential; otherwise copies the
	 * credential's sys_id and tag attributes.
	 */
	private void setCredentialFromAlias(SftpConnectionDetails connection, Object credentialAlias) throws OpException {
		Credential credential = IntegrationDataUtil.retrieveCredentialsUsingAlias(credentialAlias);
		if (credential == null) {
			throw new OpException(CREDENTIALS_MISSING);
		}
		connection.setCredId(credential.getAttribute(SYS_ID));
		connection.setCredTag(credential.getAttribute(TAG));
	}

	private void setHostPortFromConnectionInfo(SftpConnectionDetails connection, IConnectionInfo connectionInfo)
			throws OpException {
		connection.setHost(connectionInfo.getHost());
		// Port is stored as a string, so an int port of 22 becomes "22".
		connection.setPort(String.valueOf(connectionInfo.getPort()));
	}

	private void setTargetConnectionDetails() throws OpException {
		fTarget = new SftpConnectionDetails();
		// An inline target reads host, port and credential alias straight from inputs; any other
		// target_connection value, or no such input, resolves a named connection alias.
		if (inlineConnectionForTarget()) {
			fTarget.setHost(input(TARGET_HOST).displayValue());
			fTarget.setPort(input(TARGET_PORT).displayValue());
			setCredentialFromAlias(fTarget, input(TARGET_CREDENTIAL_ALIAS).value());
		} else {
			IConnectionInfo targetConnectionInfo = retrieveConnectionInfoUsingAliasForTarget();
			setCredentialFromConnectionInfo(fTarget, targetConnectionInfo);
			setHostPortFromConnectionInfo(fTarget, targetConnectionInfo);
		}
	}

	private boolean inlineConnectionForTarget() {
		InVal resolverConnectionConfigType = input(TARGET_CONNECTION);
		return resolverConnectionConfigType != null
				&& "define_connection_inline".equals(resolverConnectionConfigType.displayValue());
	}

	private IConnectionInfo retrieveConnectionInfoUsingAliasForTarget() throws OpException {
		IIntegrationInfoResolver provider = executionContext().getInstance(IIntegrationInfoResolver.class);
		Object connAlias = input(TARGET_CONNECTION_ALIAS).value();

		// A blank target alias fails before resolution, with the connection load message.
		if (StringUtil.isWhiteSpace((String) connAlias)) {
			throw new OpException(String.format(UNABLE_TO_LOAD_CONNECTION_MESSAGE));
		}

		IntegrationInfo integrationInfo = IntegrationDataUtil.retrieveUsingAlias(provider, connAlias);

		return integrationInfo.getConnectionInfo();

	}

	private void incrementTotalRetryCount() {
		// The first increment stores 1; later ones add 1 to the stored Integer, so 1 becomes 2.
		if (!runtimeInfo().containsKey(TOTAL_RETRY_COUNT)) {
			addRuntimeInfo(TOTAL_RETRY_COUNT, 1);
		} else {
			addRuntimeInfo(TOTAL_RETRY_COUNT, (int) runtimeInfo().get(TOTAL_RETRY_COUNT) + 1);
		}
	}
	
	@Override
	protected void setTotalRetryCount(IntegrationMetadata metadata) {
		// Metadata is changed only when a retry was counted; otherwise it keeps its own value.
		if (runtimeInfo().get(TOTAL_RETRY_COUNT) != null) {
			metadata.setTotalRetryCount((Integer) runtimeInfo().get(TOTAL_RETRY_COUNT));
		}
	}

	@Override
	public String getConnectionAliasInputName() {
		return CONNECTION_ALIAS_ID;
	}
	
	@Override
	public String getCredentialAliasInputName() {
		return CREDENTIAL_ALIAS;
	}
	
	@Override
	protected List<String> getAdditionalConnectionInputs() {
		// Reports port to the base class as an extra connection input.
		return ImmutableList.of("port");
	}

	@Override
	protected OutboundUsageAnalyticsConstants.RequestType getRequestType() {
		return OutboundUsageAnalyticsConstants.RequestType.SFTP;
	}

	@Override
	protected long calculateInputPayloadSize() {
		return getValuesSize(inputs(), INPUT_PAYLOAD_WHITELIST);
	}
	
	@Override
	protected long calculateOutputPayloadSize() {
		return getValuesSize(outputs(), OUTPUT_PAYLOAD_WHITELIST);
	}
	
	/**
	 * Each name is both the input read and the key written; a later copy overwrites an earlier
	 * value under the same key.
	 */
	private void copyFromInputsToParamMap(String[] parameterArray) {
		for (String entry : parameterArray) {
			copyFromInputsToParamMap(entry);
		}
	}

	private void copyFromInputsToParamMap(String inputName) {
		// Values are stored as display strings and are not sanitized.
		fParams.put(inputName, input(inputName).displayValue());
	}

}
