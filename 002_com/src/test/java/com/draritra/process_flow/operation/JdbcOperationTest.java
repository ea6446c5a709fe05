/*
 * Checks the string map that JdbcOperation.validateAndTransformInputs builds for its wrapper. The
 * inline helper sets up an inline connection to host db1 in a chosen format, plus extra inputs.
 * The alias test passes its connection data in an IntegrationInfo instead. Both start from op(),
 * which sets a payload size and an SQL statement, so each map here carries sql_statement. Failed
 * limit checks come out as OpException with a fixed message.
 */
package com.draritra.process_flow.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.model.Signature;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The map JdbcOperation hands its wrapper: connection string and driver by format, alias data, limits.
 */
public class JdbcOperationTest {

    @Test
    public void connectionStringAndDriverByFormat() throws Exception {
        // The MariaDB driver gets a jdbc:mysql URL, and override_default_port supplies the port,
        // giving db1:3307/d.
        Map<String, String> params = inline("org.mariadb.jdbc.Driver", "override_default_port", "3307", "database_name", "d");
        assertEquals("jdbc:mysql://db1:3307/d", params.get("connection_string"));
        assertEquals("org.mariadb.jdbc.Driver", params.get("jdbc_driver"));
        // Oracle gets a thin URL built from oracle_port and oracle_sid. SQL Server gets
        // instanceName, selectMethod=cursor and databaseName appended as properties separated by
        // ;.
        assertEquals("jdbc:oracle:thin:@db1:1521:S1",
            inline("oracle.jdbc.OracleDriver", "oracle_port", "1521", "oracle_sid", "S1").get("connection_string"));
        assertEquals("jdbc:sqlserver://db1;instanceName=I;selectMethod=cursor;databaseName=d",
            inline("com.microsoft.sqlserver.jdbc.SQLServerDriver", "instance_name", "I", "database_name", "d")
                .get("connection_string"));
        // A custom format takes connection_url and jdbc_driver as given.
        params = inline("custom", "connection_url", "jdbc:h2:mem:x", "jdbc_driver", "org.h2.Driver");
        assertEquals("jdbc:h2:mem:x", params.get("connection_string"));
        assertEquals("org.h2.Driver", params.get("jdbc_driver"));
        assertEquals("SELECT 1", params.get("sql_statement"));
        // __TEST_STEP is stored as the text false.
        assertEquals("false", params.get("__TEST_STEP"));
    }

    @Test
    public void aliasConnectionGivesItsDataAndCredentialId() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("connection_url", "jdbc:h2:mem:y");
        data.put("format", "custom");
        data.put("jdbc_driver", "org.h2.Driver");
        data.put("query_timeout", "5");
        data.put("credential", "cred9");
        // With connection data the map takes its fields from that data, and the credential entry
        // comes out as fixed_credential_id.
        Map<String, String> params = op().validateAndTransformInputs(new IntegrationInfo(new ConnectionInfo(data, null, null)));
        assertEquals("jdbc:h2:mem:y", params.get("connection_string"));
        assertEquals("org.h2.Driver", params.get("jdbc_driver"));
        assertEquals("5", params.get("query_timeout"));
        assertEquals("cred9", params.get("fixed_credential_id"));
    }

    @Test
    public void limitsAreChecked() throws Exception {
        // A payload size of 10241 is over the 10MB cap, and a maximum_rows that is not a number is
        // named in the message.
        expectError("Maximum Payload Size should not be more than 10MB.", "maximum_payload_size", "10241");
        expectError("Invalid value: 'ten' for the input: maximum_rows", "maximum_rows", "ten");
    }

    /**
     * Fails if inline returns normally; otherwise the OpException message must match exactly.
     */
    private static void expectError(String message, String name, String value) throws Exception {
        try {
            inline("custom", name, value);
            fail(name);
        } catch (OpException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /** An inline connection to host db1 in the given format, plus name/value pairs. */
    private static Map<String, String> inline(String format, String... values) throws OpException {
        JdbcOperation op = op();
        // define_connection_inline makes the op read format, host and the rest from its own
        // inputs, and the connection data passed below is all null.
        op.input("connection").value("define_connection_inline");
        op.input("format").value(format);
        op.input("host").value("db1");
        // values holds name and value pairs and is read two at a time, so it must have an even
        // length.
        for (int i = 0; i < values.length; i += 2) {
            op.input(values[i]).value(values[i + 1]);
        }
        return op.validateAndTransformInputs(new IntegrationInfo(new ConnectionInfo(null, null, null)));
    }

    private static JdbcOperation op() {
        // The op is named q within flow f, and its Signature is built from the operation class.
        JdbcOperation op = new JdbcOperation(new OpDatum(JdbcOperation.class.getName(), "q", "f.q",
            new Signature(JdbcOperation.class), null), null);
        // The payload size of 1024 passes the limit check, and the fixed statement shows up in
        // each returned map.
        op.input("maximum_payload_size").value("1024");
        op.input("sql_statement").value("SELECT 1");
        return op;
    }
}
