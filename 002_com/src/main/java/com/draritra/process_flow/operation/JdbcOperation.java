/*
 * Runs a JDBC step. It assembles connection settings either from inline step inputs or from a
 * stored connection, validates the numeric settings, and passes the resulting string map to an
 * IJdbcExecutionWrapper taken from the execution context. It then copies the error message, row
 * count, test-step output and complex result into the step outputs. A JdbcCommunicationException
 * leads to retry() when the retry check allows it, and every other failure ends as an OpException.
 * Input and output payload sizes are measured only over whitelisted names.
 */
package com.draritra.process_flow.operation;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.glide.util.Log;
import com.glide.util.StringUtil;
import com.google.common.collect.Lists;
import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.operation.jdbc.IJdbcExecutionWrapper;
import com.draritra.process_flow.operation.jdbc.JdbcCommunicationException;
import com.draritra.process_flow.operation.jdbc.JdbcOpOutput;
import com.draritra.process_flow.operation.signature.IJdbcOperationSignature;
import com.draritra.process_flow.val.OutVal;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JdbcOperation extends RetryableIntegrationOperation implements IJdbcOperationSignature {

    /**
     * Only the values of these named inputs and outputs are summed by getValuesSize for the
     * payload sizes reported below.
     */
    private static final List<String> INPUT_PAYLOAD_WHITELIST = Lists.newArrayList("sql_statement");
    private static final List<String> OUTPUT_PAYLOAD_WHITELIST = Lists.newArrayList("total_rows",
            "error_message",
            "ResultSet");
    private static final String FIXED_CREDENTIAL_ID = "fixed_credential_id";
    private static final String EMPTY = "";
    private static final String CUSTOM_DB = "custom";
    private static final String MYSQL_DB = "org.mariadb.jdbc.Driver";
    private static final String ORACLE_DB = "oracle.jdbc.OracleDriver";
    private static final String MS_SQL_SERVER_DB = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    private static final String MYSQL_PREFIX = "jdbc:mysql://";
    private static final String ORACLE_PREFIX = "jdbc:oracle:thin:@";
    private static final String SQLSERVER_PREFIX = "jdbc:sqlserver://";
    private static final String COLON = ":";
    private static final String SEMI_COLON = ";";
    private static final String SLASH = "/";
    private static final String MAX_PAYLOAD_ERROR_MSG = "Maximum Payload Size should not be more than 10MB.";
    /**
     * The maximum_payload_size input is compared against this constant, so that input is read as
     * kilobytes.
     */
    private static final int MAX_PAYLOAD_SIZE_IN_KB = 10 * 1024;

    /**
     * Constructor for Operation
     */
    public JdbcOperation(OpDatum opData,
                         IExecutionContext app) {
        super(opData, app);
    }

    @Override
    public void invoke() throws OpException {
        // jdbcCo is handed to the wrapper so the complex result can be filled in. The error
        // message and row count are copied on every successful return, while the raw output is set
        // only for a test step.
        IJdbcExecutionWrapper executionWrapper = executionContext().getInstance(IJdbcExecutionWrapper.class);
        try {
            OutVal jdbcCo = jdbcCo();
            Map<String,String> configParams = validateAndTransformInputs(getIntegrationInfo());
            JdbcOpOutput output = executionWrapper.execute(configParams,jdbcCo);
            errorMessage().value(output.getErrorMessage());
            totalRows().value(output.getTotalRows());
            if (isTestStep()) {
                output().value(output.getOutput());
            }
            if (jdbcCo() != null) {
                jdbcCo().value(output.getJdbcComplexObject());
            }
        }
        catch(InvalidOperationException ex) {
            throw new OpException(ex.getMessage());
        }
        catch(JdbcCommunicationException e) {
            // communication failure: retry if the retry conditions allow it
            if(!checkRetryConditionsAndCount()){
                throw new OpException(e.getMessage());
            }
            retry();
        }
        catch (OpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            // Any other failure is logged with its stack trace and replaced by a fixed message, so
            // its details appear only in the log.
            Log.error(ex.getMessage(), ex);
            throw new OpException("Error in JDBC step execution. Please check "
                    + "the MID server logs for details.");
        }

    }

    private boolean isTestStep() {
        // A null testStep() counts as false; otherwise its display value is read as a boolean.
        return testStep() != null && StringUtil.toBoolean(testStep().displayValue());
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
    protected List<String> getAdditionalConnectionInputs() {
        return Collections.emptyList();
    }

    @Override
    protected OutboundUsageAnalyticsConstants.RequestType getRequestType() {
        return OutboundUsageAnalyticsConstants.RequestType.JDBC;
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
     * This method validates the inputs of the JDBC operation before sending it to the MID server for execution.
     *
     * @return the input values map after validation.
     * @throws OpException
     */
    public Map<String,String> validateAndTransformInputs(IntegrationInfo integrationInfo) throws OpException {

        Map<String, String> transformedInput = new HashMap<>();

        String connectionUrl = null;
        String format = null;
        String jdbcDriver = null;
        String connectionTimeout = null;
        String queryTimeout = null;
        String maximunRows = input("maximum_rows").displayValue();
        String maximumPayloadSize = input("maximum_payload_size").displayValue();
        String sqlStatement = input("sql_statement").displayValue();
        String isTestStep = String.valueOf(isTestStep());

        if("define_connection_inline".equals(input("connection").displayValue())){
            Credential cred = retrieveCredentials(integrationInfo.getConnectionInfo());
            if(cred != null) {
                transformedInput.put("jdbc_user_name", cred.getUsername());
                transformedInput.put("jdbc_password", cred.getPassword());
            }
            connectionUrl = getConnectionURL();
            jdbcDriver = input("jdbc_driver").displayValue();
            format = input("format").displayValue();
            connectionTimeout = input("connection_timeout").displayValue();
            queryTimeout = input("query_timeout").displayValue();
        } else {
            IConnectionInfo connectionInfo = integrationInfo.getConnectionInfo();
            if(connectionInfo.getCredentialSysId() != null) {
                transformedInput.put(FIXED_CREDENTIAL_ID, connectionInfo.getCredentialSysId());
            }
            connectionUrl = (String) integrationInfo.getConnectionInfo().getDataMap().get("connection_url");
            format = (String) integrationInfo.getConnectionInfo().getDataMap().get("format");
            jdbcDriver = (String) integrationInfo.getConnectionInfo().getDataMap().get("jdbc_driver");
            connectionTimeout = (String) integrationInfo.getConnectionInfo().getDataMap().get("connection_timeout");
            queryTimeout = (String) integrationInfo.getConnectionInfo().getDataMap().get("query_timeout");
        }
        // Validation runs after both branches, so stored values are checked the same way as inline
        // ones. A value such as 3000000000 overflows int and is rejected just like non-digits.
        validateIntegerField(connectionTimeout,"connection_timeout");
        validateIntegerField(queryTimeout, "query_timeout");
        validateIntegerField(maximunRows, "maximum_rows");
        validateIntegerField(maximumPayloadSize, "maximum_payload_size");

        // The limit is in KB: 10 * 1024 = 10240 (10MB). So 10240 is accepted and 10241 is
        // rejected. A null or blank value is not checked.
        if(StringUtil.notNil(maximumPayloadSize) && Integer.parseInt(maximumPayloadSize) > MAX_PAYLOAD_SIZE_IN_KB) {
            throw new OpException(MAX_PAYLOAD_ERROR_MSG);
        }

        // format holds a driver class name unless it is blank or custom. For
        // oracle.jdbc.OracleDriver the driver is the format itself, while for custom the
        // jdbc_driver value is used.
        String driverClass = isCustomDBType(format) ? jdbcDriver : format;
        transformedInput.put("jdbc_driver", driverClass);
        transformedInput.put("connection_string", connectionUrl);
        transformedInput.put("connection_timeout", connectionTimeout);
        transformedInput.put("query_timeout", queryTimeout);
        transformedInput.put("maximum_rows", maximunRows);
        transformedInput.put("maximum_payload_size", maximumPayloadSize);
        transformedInput.put("sql_statement", sqlStatement);
        // Sent as the text true or false.
        transformedInput.put("__TEST_STEP", isTestStep);

        return transformedInput;
    }

    private boolean isCustomDBType(String format) {
        // A blank or null format counts as custom.
        return StringUtil.nil(format) || "custom".equals(format);
    }

    private String getConnectionURL() throws OpException {
        String connectionUrl = EMPTY;
        String format = inputs().get("format").displayValue();

        switch(format) {
            case CUSTOM_DB:
                connectionUrl = connectionURL().displayValue();
                break;

            case MYSQL_DB:
                validateIntegerField(overrideDefaultPort().displayValue(), "override_default_port");
                connectionUrl = MYSQL_PREFIX + host().displayValue() + getOverrideDefaultPort() + SLASH + databaseName().displayValue();
                break;

            case ORACLE_DB:
                // Oracle uses its own port input and a SID: host db1, port 1521 and SID ORCL give
                // jdbc:oracle:thin:@db1:1521:ORCL.
                validateIntegerField(oraclePort().displayValue(), "oracle_port");
                connectionUrl = ORACLE_PREFIX + host().displayValue() + COLON + oraclePort().displayValue() + COLON + oracleSid().displayValue();
                break;

            case MS_SQL_SERVER_DB:
                validateIntegerField(overrideDefaultPort().displayValue(), "override_default_port");
                connectionUrl = SQLSERVER_PREFIX + host().displayValue() + getOverrideDefaultPort() + SEMI_COLON + getInstanceName() + "selectMethod=cursor;databaseName=" + databaseName().displayValue();
                break;
        }

        return connectionUrl;
    }

    public String getOverrideDefaultPort() {
        // Returns the port with a leading colon, or the empty string when the port is blank, so
        // the URL then has no port part.
        if (StringUtil.notNil(overrideDefaultPort().displayValue())) {
            return COLON + overrideDefaultPort().displayValue();
        }
        return EMPTY;
    }

    public String getInstanceName() {
        // The trailing semicolon separates the instance from selectMethod in the SQL Server URL.
        if(StringUtil.notNil(instanceName().displayValue())) {
            return "instanceName=" + instanceName().displayValue() + ";";
        }
        return EMPTY;
    }

    /**
     * Only checks that a non-blank value parses as an int; the parsed number is discarded, and
     * blank or null values pass.
     */
    private void validateIntegerField(String value, String field) throws OpException {
        try {
            if(StringUtil.notNil(value)) {
                Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            throw new OpException("Invalid value: '" + value + "' for the input: " + field);
        }
    }


    @Override
    public boolean checkRetryConditions() {
        return retryInfo != null;
    }

}
