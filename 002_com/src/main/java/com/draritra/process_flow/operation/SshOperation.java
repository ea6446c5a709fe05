/*
 * Runs a shell command on a remote host over SSH through an execution wrapper taken from the
 * execution context, and requires MID before any input is read. invoke checks MID, then
 * validateAndTransformInputs builds a string map of command, host, credential id and flags,
 * long-running runs add flow and MID details, and the wrapper's result is copied into the "output"
 * and "error_message" outputs. The host and credential come from inline inputs or from the
 * configured connection, depending on the "connection" input. Payload size for usage tracking
 * counts only the command, directory, output and error-message values.
 */
package com.draritra.process_flow.operation;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.glide.util.GlideProperties;
import com.glide.util.StringUtil;
import com.google.common.collect.Lists;
import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IntegrationDataUtil;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.operation.ssh.ISshExecutionWrapper;
import com.draritra.process_flow.operation.ssh.SshOpOutput;
import com.draritra.process_flow.operation.utils.Password2ReEncryptUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SshOperation extends IntegrationOperation{

    /**
     * Only the values of these named inputs and outputs count toward the payload sizes reported
     * for usage tracking.
     */
    private static final List<String> INPUT_PAYLOAD_WHITELIST = Lists.newArrayList("command", "directory");
    private static final List<String> OUTPUT_PAYLOAD_WHITELIST = Lists.newArrayList("output", "error_message");
    /**
     * Sent with every request as "true", so the executing side is always told to skip its simple
     * parameter substitution.
     */
    private static final String SKIP_SIMPLE_PARAMETER_SUBSTITUTION = "skip_simple_parameter_substitution";
    private static final String SSH_DEBUG_PROPERTY = "mid.server.rba_debug_ssh";

    private static final String FIXED_CREDENTIAL_ID = "fixed_credential_id";

    private static final String LONG_RUNNING = "long_running";
    private static final String SYS_ID = "sys_id";
    /**
     * Joins the "cd" to the wrapped command, so the command runs only if changing directory
     * succeeds.
     */
    private static final String COMMAND_CONNECTOR = " && ";
    private static final String NEW_LINE = "\n";
    private static final String CARRIAGE_RETURN = "\r";

    private static final String HOST_MISSING_MSG = "Host is missing";
    private static final String CREDENTIAL_MISSING_MSG = "Credentials are missing";

	public SshOperation(OpDatum opData, IExecutionContext processEngine) {
		super(opData, processEngine);
	}

	@Override
	public void invoke() throws OpException {
        // Checked first, so a flow without MID fails before the wrapper is fetched or any input is
        // marked used.
        validateMidCheck();

        final ISshExecutionWrapper executionWrapper = executionContext().getInstance(ISshExecutionWrapper.class);
        try{
            Map<String, String> sshParameters = validateAndTransformInputs();
            // Long-running runs add the flow id, completion message, MID name and operation type
            // to the same map; putAll replaces any key that is already there.
            if(isLongRunning()){
                sshParameters.putAll(getLongRunningParameters());
            }
            SshOpOutput output = executionWrapper.execute(sshParameters);
            setOutput(output);
		} catch (InvalidOperationException e) {
		   throw new OpException(e.getMessage(), e);
		}
	}

	private void setOutput(SshOpOutput output){

	    // A null result leaves both outputs unset rather than writing nulls.
	    if(output != null) {
			this.output("output").value(output.getOutput());
			this.output("error_message").value(output.getExecutionError());
		}
	}

	private void validateMidCheck() throws OpException {
		if(!isMidEnabled()) {
			throw new OpException("Invalid invocation: SSH execution requires MID");
		}
	}

    private boolean isMidEnabled() {
        // An inline connection takes its MID flag from the "use_mid" input, and any other value of
        // "connection" uses the integration's connection info.
        if("define_connection_inline".equals(this.input("connection").value())) {
            return Boolean.parseBoolean(this.input("use_mid").displayValue());
        }
        return this.getIntegrationInfo().getConnectionInfo().isMidEnabled();
    }

    private boolean isLongRunning(){
        return Boolean.parseBoolean(this.input(LONG_RUNNING).displayValue());
    }

    private Map<String, String> getLongRunningParameters(){
        Map<String, String> params = new HashMap<>();
        // The root context id identifies the whole flow, not just this step.
        params.put("flowId", executionContext().rootContextId());
        params.put("operationCompleteMessage" , this.input("operationCompleteMessage").displayValue());
        params.put("midName" ,  getMidName());
        params.put("operationType", "SSH");
        return params;
    }

    private String getMidName(){
        // Takes the first MID name, so the environment's list must hold at least one entry.
        return this.getIntegrationInfo().getPAEnvironment().getMidNameList().get(0);
    }

    @Override
    public String getConnectionAliasInputName() {
        return "connection_alias";
    }

    @Override
    public String getCredentialAliasInputName() {
        return "credential_alias";
    }

    @Override
    protected OutboundUsageAnalyticsConstants.RequestType getRequestType() {
        return OutboundUsageAnalyticsConstants.RequestType.SSH;
    }

    @Override
    protected long calculateInputPayloadSize() {
        return getValuesSize(inputs(), INPUT_PAYLOAD_WHITELIST);
    }

    @Override
    protected long calculateOutputPayloadSize() {
        return getValuesSize(outputs(), OUTPUT_PAYLOAD_WHITELIST);
    }

    @Override
    protected List<String> getAdditionalConnectionInputs() {
        return Collections.emptyList();
    }

    @Override
    public PAEnvironment getEnvironment() {
        // Long-running runs always report a fixed environment and ignore the integration's own
        // environment.
        if(isLongRunning()){
            return new PAEnvironment(Environment.GLIDE);
        }
        IntegrationInfo integrationInfo = getIntegrationInfo();
        return integrationInfo.getPAEnvironment();
    }

    private Map<String, String> validateAndTransformInputs() throws OpException {
        Map<String, String> transformedInputs = new HashMap<>();
        String source = null;
        String credentialId = null;

        // Uses the raw value and re-encrypts it for MID before trimming or wrapping, so every
        // later change works on the re-encrypted text.
        String command = (String) this.input("command").rawValue();
        command = Password2ReEncryptUtil.reEncryptValForMid(command);
        String directory = (String) this.input("directory").value();

        // Example: command "  ls -l \n" with directory "/tmp" is trimmed to "ls -l" and then
        // becomes "cd /tmp  &&  ( ls -l )", which is sent under the key "name".
        command = formatCommand(command);
        if (StringUtil.notNil(directory)) {
            command = addDirectoryInfoToCommand(command, directory);
        }
        transformedInputs.put("name", command);

        // The "must_sudo" key is added only when the input parses as true, so for false it is
        // absent rather than "false".
        boolean mustSudo = Boolean.parseBoolean(this.input("must_sudo").displayValue());
        if(mustSudo){
            transformedInputs.put("must_sudo", Boolean.TRUE.toString());
        }

        transformedInputs.put(SKIP_SIMPLE_PARAMETER_SUBSTITUTION, Boolean.TRUE.toString());
        // The debug flag is copied into the request only when the property is set and true; it
        // defaults to false.
        if(GlideProperties.getBoolean(SSH_DEBUG_PROPERTY, false)) {
            transformedInputs.put(SSH_DEBUG_PROPERTY, Boolean.TRUE.toString());
        }

        // An inline connection reads the host input and looks up the credential by alias, and a
        // missing credential leaves the id null so validation below fails.
        if("define_connection_inline".equals(this.input("connection").value())) {
            Object alias = getCredentialAlias();
            source = this.input("host").displayValue();
            Credential cred = IntegrationDataUtil.retrieveCredentialsUsingAlias(alias);
            if(cred != null) {
                credentialId = cred.getAttribute(SYS_ID);
            }
        }
        else {
            IConnectionInfo connectionInfo = this.getIntegrationInfo().getConnectionInfo();
            source = connectionInfo.getHost();
            credentialId = connectionInfo.getCredentialSysId();
            // Marks the connection alias input as used, which happens only on the
            // configured-connection path.
            this.input(getConnectionAliasInputName()).inputUsed();
        }

        // The host is checked before the credentials, so when both are missing the error reports
        // the host.
        validateHost(source);
        validateCredentials(credentialId);

        transformedInputs.put("source", source);
        transformedInputs.put(FIXED_CREDENTIAL_ID, credentialId);

        return transformedInputs;
    }

    private String formatCommand(String cmd) {
        // trim strips whitespace, including newlines and carriage returns, at both ends before the
        // single trailing character check.
        String command = cmd.trim();
        if (!command.isEmpty() && (command.endsWith(NEW_LINE) || command.endsWith(CARRIAGE_RETURN))) {
            command = command.substring(0, command.length() - 1);
        }

        return command;
    }

    private String addDirectoryInfoToCommand(String command, String directory) {
        if (StringUtil.nil(directory)) {
            logger().debug("Original Command: " + command);
        } else {
            // With connector " && " the format yields doubled spaces, for example "cd /opt  &&  (
            // make )".
            command = String.format("cd %s %s ( %s )", directory, COMMAND_CONNECTOR, command);
            logger().debug("Original Command: " + command);
        }
        return command;
    }

    private void validateHost(String host) throws OpException {
        validateFieldValue(host, HOST_MISSING_MSG);
    }

    private void validateCredentials(String credentialID) throws OpException {
        validateFieldValue(credentialID, CREDENTIAL_MISSING_MSG);
    }

    private void validateFieldValue(String value, String errorMsg) throws OpException {
        if (StringUtil.nil(value)) {
            // Neither message has a format specifier, so the thrown text is the message itself.
            throw new OpException(String.format(errorMsg, value));
        }
    }

}
