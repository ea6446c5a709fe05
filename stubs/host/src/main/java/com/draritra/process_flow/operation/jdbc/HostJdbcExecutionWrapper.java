// Stand-in for the remote agent's JDBC client: runs the statement from this machine through
// DriverManager (H2 in memory in tests); the remote agent is not rebuilt. In the operation's package
// because JdbcOpOutput's constructors are package-private.
package com.draritra.process_flow.operation.jdbc;

import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectNamespace;
import com.draritra.cobject.ComplexObjectSchema;
import com.draritra.cobject.ComplexObjectSchemaType;
import com.draritra.commons.credentials.CredentialsProviderFactory;
import com.draritra.process_flow.operation.signature.IJdbcOperationSignature;
import com.draritra.process_flow.val.OutVal;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.glide.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads "jdbc_driver", connects to "connection_string" as the inline user or the credential of
 * "fixed_credential_id", and runs "sql_statement". A query answers its rows as a JSON list of objects
 * keyed by column label (text values), their count, and, when asked, a ResultSet{Records:[Record]}
 * complex object; an update answers its count. "maximum_payload_size" is not applied.
 */
public class HostJdbcExecutionWrapper implements IJdbcExecutionWrapper {

    @Override
    public JdbcOpOutput execute(Map<String, String> params, OutVal output)
            throws InvalidOperationException, JdbcCommunicationException {
        String driver = params.get("jdbc_driver");
        if (StringUtil.notNil(driver)) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                throw new InvalidOperationException("Unknown JDBC driver: " + driver);
            }
        }
        String user = params.get("jdbc_user_name");
        String password = params.get("jdbc_password");
        if (params.get("fixed_credential_id") != null) {
            Credential credential = CredentialsProviderFactory.getCredentialsProvider()
                .getCredentialByID(params.get("fixed_credential_id"));
            if (credential != null) {
                user = credential.getUsername();
                password = credential.getPassword();
            }
        }
        if (StringUtil.notNil(params.get("connection_timeout"))) {
            DriverManager.setLoginTimeout(Integer.parseInt(params.get("connection_timeout")));
        }
        Connection connection;
        try {
            connection = DriverManager.getConnection(params.get("connection_string"), user, password);
        } catch (SQLException e) {
            throw new JdbcCommunicationException(e.getMessage());
        }
        try (Connection open = connection; Statement statement = open.createStatement()) {
            if (StringUtil.notNil(params.get("maximum_rows"))) {
                statement.setMaxRows(Integer.parseInt(params.get("maximum_rows")));
            }
            if (StringUtil.notNil(params.get("query_timeout"))) {
                statement.setQueryTimeout(Integer.parseInt(params.get("query_timeout")));
            }
            if (!statement.execute(params.get("sql_statement"))) {
                return new JdbcOpOutput(null, statement.getUpdateCount());
            }
            List<Map<String, String>> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.getResultSet()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i), resultSet.getString(i));
                    }
                    rows.add(row);
                }
                String json = new ObjectMapper().writeValueAsString(rows);
                return output == null ? new JdbcOpOutput(json, rows.size())
                    : new JdbcOpOutput(json, rows.size(), complexObject(meta, rows));
            }
        } catch (SQLException e) {
            return new JdbcOpOutput(e.getMessage());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ComplexObject complexObject(ResultSetMetaData meta, List<Map<String, String>> rows)
            throws SQLException {
        ComplexObjectSchema.SchemaBuilder fields = ComplexObjectSchema.create()
            .withTypeName(IJdbcOperationSignature.JDBC_COMPLEX_OBJECT_RECORD);
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            fields.addField(meta.getColumnLabel(i), ComplexObjectNamespace.STRING);
        }
        ComplexObjectSchemaType recordType = fields.build().getType();
        List<ComplexObject> records = new ArrayList<>();
        for (Map<String, String> row : rows) {
            ComplexObject record = new ComplexObject(IJdbcOperationSignature.JDBC_COMPLEX_OBJECT_RECORD, recordType);
            row.forEach(record::setValue);
            records.add(record);
        }
        String field = IJdbcOperationSignature.JDBC_COMPLEX_OBJECT_COLLECTION_FIELD;
        ComplexObject resultSet = new ComplexObject(IJdbcOperationSignature.JDBC_COMPLEX_OBJECT_ROOT,
            ComplexObjectSchema.create().withTypeName(IJdbcOperationSignature.JDBC_COMPLEX_OBJECT_ROOT)
                .addField(field + "[*]", recordType).build().getType());
        resultSet.setValue(field, records);
        return resultSet;
    }
}
