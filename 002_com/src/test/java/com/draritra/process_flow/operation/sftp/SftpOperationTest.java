package com.draritra.process_flow.operation.sftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.automation_common.integration.creds.CredentialType;
import com.draritra.automation_common.integration.creds.ICredentialsProvider;
import com.draritra.commons.credentials.CredentialsProviderFactory;
import com.draritra.core_automation_common.connections.ConnectionInfo;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.model.Signature;

import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map SftpOperation hands its wrapper per command, and the inputs it refuses.
 */
public class SftpOperationTest {

    /**
     * Each input that op() or a single test sets; all are declared before any value is given.
     */
    private static final String[] INPUTS = {"command", "source_path", "target_path", "connection", "credential_alias",
        "integration_con_data", "target_connection", "target_host", "target_port", "target_credential_alias", "userid",
        "groupid", "permissions", "accessed_timestamp", "modified_timestamp"};

    @BeforeClass
    public static void credentials() {
        // Only cred1 resolves, as basic auth with user sa and a sys_id equal to the alias; any
        // other alias gives null. Lookup by ID goes through the same check.
        CredentialsProviderFactory.setCredentialsProvider(new ICredentialsProvider() {
            @Override
            public Credential getCredentialByAliasId(String aliasId) {
                return "cred1".equals(aliasId) ? new Credential(aliasId, CredentialType.BASIC_AUTH, "sa", "", null,
                    Collections.singletonMap("sys_id", aliasId)) : null;
            }

            @Override
            public Credential getCredentialByID(String id) {
                return getCredentialByAliasId(id);
            }
        });
    }

    @AfterClass
    public static void noCredentials() {
        // Clears the static provider so that the fake does not outlast this class.
        CredentialsProviderFactory.setCredentialsProvider(null);
    }

    @Test
    public void paramsPerCommand() throws Exception {
        // A trailing slash is dropped from path and source_file_path, while source_path keeps the
        // input as given. target_file_path is taken from target_path.
        Map<String, String> params = op("copy_file", "/d/b.txt/", "127.0.0.1").getParamMapForCommand();
        assertEquals("/d/b.txt", params.get("path"));
        assertEquals("/d/b.txt/", params.get("source_path"));
        assertEquals("/d/b.txt", params.get("source_file_path"));
        assertEquals("/d/c.txt", params.get("target_file_path"));
        // Renaming reports the target path as new_path.
        assertEquals("/d/c.txt", op("rename_file_or_directory", "/d/a", "127.0.0.1").getParamMapForCommand().get("new_path"));
        SftpOperation op = op("set_file_attributes", "/d/a", "127.0.0.1");
        // Set after op(), so that the attributes command carries it into the map.
        op.input("permissions").value("640");
        assertEquals("640", op.getParamMapForCommand().get("permissions"));
    }

    @Test
    public void refusedInputs() throws Exception {
        expect("Host value is invalid", op("remove_file", "/d/a", "localhost"));
        SftpOperation op = op("copy_file", "/d/a", "127.0.0.1");
        // A copy checks its target host, and the empty one is refused.
        op.input("target_host").value("");
        expect("Host value is empty", op);
        // A path of only a space counts as empty.
        expect("Path value is empty", op("remove_file", " ", "127.0.0.1"));
        expect("Unknown command chosen", op("bogus", "/d/a", "127.0.0.1"));
        op = op("remove_file", "/d/a", "127.0.0.1");
        // An alias the provider does not know gives Credentials are missing.
        op.input("credential_alias").value("nobody");
        expect("Credentials are missing", op);
    }

    /**
     * Any exception type is accepted; only its message is compared.
     */
    private static void expect(String message, SftpOperation op) {
        try {
            op.getParamMapForCommand();
            fail(message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    /** An inline connection to host with credential cred1; the target inline at 127.0.0.1, path /d/c.txt. */
    private static SftpOperation op(String command, String path, String host) {
        Signature signature = new Signature();
        for (String input : INPUTS) {
            signature.addInput(input);
        }
        SftpOperation op = new SftpOperation(new OpDatum(SftpOperation.class.getName(), "s", "f.s", signature, null), null);
        op.input("command").value(command);
        op.input("source_path").value(path);
        op.input("target_path").value("/d/c.txt");
        op.input("connection").value("define_connection_inline");
        op.input("credential_alias").value("cred1");
        // The source host arrives through integration_con_data, while the target host is a plain
        // input.
        op.input("integration_con_data").value(new IntegrationInfo(new ConnectionInfo(Collections.singletonMap("host", host), null, null)));
        op.input("target_connection").value("define_connection_inline");
        op.input("target_host").value("127.0.0.1");
        op.input("target_credential_alias").value("cred1");
        return op;
    }
}
