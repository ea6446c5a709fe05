/*
 * Declares the named inputs and outputs of a JDBC operation component. Each default method is
 * annotated with @ValInfo under a key and returns input(key) or output(key) from
 * IComponentSignature, using the same constant in both places. The string constants are the shared
 * vocabulary for those keys, so components and callers refer to values by these names.
 */
package com.draritra.process_flow.operation.signature;

import com.draritra.process_flow.model.IComponentSignature;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValInfo;

public interface IJdbcOperationSignature extends IComponentSignature
{
    String MAXIMUM_ROWS = "maximum_rows";
    String JDBC_DRIVER = "jdbc_driver";
    String DATABASE_NAME = "database_name";
    String CONNECTION_ALIAS = "connection_alias";
    String QUERY_TIMEOUT = "query_timeout";
    String MAXIMUM_PAYLOAD_SIZE = "maximum_payload_size";
    String FORMAT = "format";
    String HOST = "host";
    String SQL_STATEMENT = "sql_statement";
    String CREDENTIAL_ALIAS = "credential_alias";
    String OVERRIDE_DEFAULT_PORT = "override_default_port";
    String CONNECTION = "connection";
    String CONNECTION_TIMEOUT = "connection_timeout";
    String INSTANCE_NAME = "instance_name";
    String ORACLE_PORT = "oracle_port";
    String ORACLE_SID = "oracle_sid";
    String USE_MID = "use_mid";
    String APPLICATION = "application";
    String CAPABILITIES = "capabilities";
    String CONNECTION_URL = "connection_url";

    String DEFINE_CONNECTION_INLINE = "define_connection_inline";
    String USE_CONNECTION_ALIAS = "use_connection_alias";

    String ERROR_MESSAGE = "error_message";
    String TOTAL_ROWS = "total_rows";
    String OUTPUT = "output";

    /**
     * Unlike the snake_case keys above, these values are capitalised names; the root one is used
     * as an output key by jdbcCo.
     */
    String JDBC_COMPLEX_OBJECT_ROOT = "ResultSet";
    String JDBC_COMPLEX_OBJECT_COLLECTION_FIELD = "Records";
    String JDBC_COMPLEX_OBJECT_RECORD = "Record";
    String TEST_STEP = "__TEST_STEP";

    @ValInfo(name = MAXIMUM_ROWS)
    default InVal maximumRows() { return input(MAXIMUM_ROWS); }

    @ValInfo(name = CONNECTION_URL)
    default InVal connectionURL() { return input(CONNECTION_URL); }

    @ValInfo(name = APPLICATION)
    default InVal application() { return input(APPLICATION); }

    @ValInfo(name = JDBC_DRIVER)
    default InVal jdbcDriver() { return input(JDBC_DRIVER); }

    @ValInfo(name = DATABASE_NAME)
    default InVal databaseName() { return input(DATABASE_NAME); }

    @ValInfo(name = CONNECTION_ALIAS)
    default InVal connectionAlias() { return input(CONNECTION_ALIAS); }

    @ValInfo(name = QUERY_TIMEOUT)
    default InVal queryTimeout() { return input(QUERY_TIMEOUT); }

    @ValInfo(name = MAXIMUM_PAYLOAD_SIZE)
    default InVal maximumPayloadSize() { return input(MAXIMUM_PAYLOAD_SIZE); }

    @ValInfo(name = FORMAT)
    default InVal format() { return input(FORMAT); }

    @ValInfo(name = HOST)
    default InVal host() { return input(HOST); }

    @ValInfo(name = USE_MID)
    default InVal useMid() { return input(USE_MID); }

    @ValInfo(name = CAPABILITIES)
    default InVal capabilities() { return input(CAPABILITIES); }

    @ValInfo(name = SQL_STATEMENT)
    default InVal sqlStatement() { return input(SQL_STATEMENT); }

    @ValInfo(name = CREDENTIAL_ALIAS)
    default InVal credentialAlias() { return input(CREDENTIAL_ALIAS); }

    @ValInfo(name = OVERRIDE_DEFAULT_PORT)
    default InVal overrideDefaultPort() { return input(OVERRIDE_DEFAULT_PORT); }

    @ValInfo(name = CONNECTION)
    default InVal connection() { return input(CONNECTION); }

    @ValInfo(name = CONNECTION_TIMEOUT)
    default InVal connectionTimeout() { return input(CONNECTION_TIMEOUT); }

    @ValInfo(name = INSTANCE_NAME)
    default InVal instanceName() { return input(INSTANCE_NAME); }

    @ValInfo(name = ORACLE_PORT)
    default InVal oraclePort() { return input(ORACLE_PORT); }

    @ValInfo(name = ORACLE_SID)
    default InVal oracleSid() { return input(ORACLE_SID); }

    /**
     * The last four accessors are outputs, built with output(...) instead of input(...).
     */
    @ValInfo(name = TOTAL_ROWS)
    default OutVal totalRows() { return output(TOTAL_ROWS); }

    @ValInfo(name = ERROR_MESSAGE)
    default OutVal errorMessage() { return output(ERROR_MESSAGE); }

    /**
     * This no-argument output() overloads the inherited one-argument output(String); the call in
     * the body has an argument, so it resolves to the inherited method and does not recurse.
     */
    @ValInfo(name = OUTPUT)
    default OutVal output() { return output(OUTPUT); }

    /**
     * The output key is "ResultSet", taken from JDBC_COMPLEX_OBJECT_ROOT.
     */
    @ValInfo(name = JDBC_COMPLEX_OBJECT_ROOT)
    default OutVal jdbcCo() { return output(JDBC_COMPLEX_OBJECT_ROOT); }

    @ValInfo(name = TEST_STEP)
    default InVal testStep()
    {
        return input(TEST_STEP);
    }
}
