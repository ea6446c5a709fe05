package com.draritra.process_flow.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draritra.process_flow.engine.EngineConfig;
import com.draritra.process_flow.engine.LocalHost;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.OpState;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.engine.ProcessState;
import com.draritra.process_flow.model.ActionFlow;
import com.draritra.process_flow.model.builder.IBlockBuilder;
import com.draritra.process_flow.operation.JdbcOperation;
import com.draritra.process_flow.operation.PowerShellOperation;
import com.draritra.process_flow.operation.ScpOperation;
import com.draritra.process_flow.operation.SshOperation;
import com.draritra.process_flow.operation.sftp.SftpOperation;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remote steps (JDBC, SSH, SFTP, SCP, PowerShell) run as flows through LocalHost, their
 * stand-ins acting on this machine.
 */
public class RemoteJobsTest {

    private static final String[] CONNECTION = {"connection", "connection_alias", "credential_alias", "host", "use_mid"};

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void jdbcStatementsGiveRowsCountsAndErrors() throws Exception {
        OpStep insert = jdbc("insert", "INSERT INTO t VALUES (1,'a'),(2,'b')");
        // an empty maximum payload size is passed on as it is
        insert.input("maximum_payload_size").value("");
        ProcessPlan plan = run(jdbc("create", "CREATE TABLE t(id INT, name VARCHAR(10))"), insert,
            jdbc("select", "SELECT * FROM t ORDER BY id"), jdbc("missing", "SELECT * FROM missing"));
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals(2, out(plan, "insert", "total_rows"));
        assertEquals(2, out(plan, "select", "total_rows"));
        assertEquals("[{\"ID\":\"1\",\"NAME\":\"a\"},{\"ID\":\"2\",\"NAME\":\"b\"}]", out(plan, "select", "output"));
        assertEquals("{\"Records\":[{\"ID\":\"1\",\"NAME\":\"a\"},{\"ID\":\"2\",\"NAME\":\"b\"}]}",
            out(plan, "select", "ResultSet").toString());
        assertNull(out(plan, "select", "error_message"));
        assertTrue(((String) out(plan, "missing", "error_message")).contains("MISSING"));
        assertEquals(0, out(plan, "missing", "total_rows"));
        assertEquals(OpState.COMPLETE, op(plan, "missing").state());
    }

    @Test
    public void sshCommandRunsOnMidAndComesBack() throws Exception {
        File dir = fTemp.newFolder("d");
        ProcessPlan plan = run(ssh("ok", "pwd; echo hi", dir.getPath()), ssh("fails", "echo bad >&2; exit 3", null));
        assertEquals(ProcessState.COMPLETE, plan.state());
        assertEquals("MID", new ObjectMapper().convertValue(op(plan, "ok").runtimeInfo().get("runtime_env"), Map.class)
            .get("runtimeEnvironment"));
        assertEquals(dir.getPath() + "\nhi\n", out(plan, "ok", "output"));
        assertNull(out(plan, "ok", "error_message"));
        assertEquals("bad\n", out(plan, "fails", "error_message"));
        assertEquals(OpState.COMPLETE, op(plan, "fails").state());
    }

    @Test
    public void sftpCommandsActOnTheFileSystem() throws Exception {
        String d = fTemp.getRoot().getPath();
        Files.write(fTemp.getRoot().toPath().resolve("a.txt"), "hello world".getBytes(StandardCharsets.UTF_8));
        ProcessPlan plan = run(sftp("mkdir", "create_directory", d + "/in/", null),
            sftp("rename", "rename_file_or_directory", d + "/a.txt", d + "/b.txt"),
            sftp("copy", "copy_file", d + "/b.txt", d + "/in/c.txt"),
            sftp("remove", "remove_file", d + "/b.txt", null),
            sftp("list", "get_file_list", d, null),
            sftp("missing", "delete_directory", d + "/nope", null));
        assertEquals(ProcessState.COMPLETE, plan.state());
        for (String step : new String[] {"mkdir", "rename", "copy", "remove"}) {
            assertEquals(step, "success", out(plan, step, "output"));
        }
        String list = (String) out(plan, "list", "output");
        assertTrue(list, list.startsWith("[{\"name\":\"in\",") && list.contains("\"type\":\"d\""));
        assertTrue(list, list.contains("{\"name\":\"in/c.txt\",") && list.contains("\"size\":11,"));
        assertFalse(list, list.contains("b.txt"));
        assertEquals("hello world", new String(Files.readAllBytes(new File(d, "in/c.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue((String) out(plan, "missing", "error_message"), ((String) out(plan, "missing", "error_message")).contains("nope"));
        assertEquals(OpState.COMPLETE, op(plan, "missing").state());
    }

    @Test
    public void scpCopiesAFile() throws Exception {
        Path source = fTemp.newFile("b.txt").toPath();
        Files.write(source, "hello world".getBytes(StandardCharsets.UTF_8));
        String target = fTemp.getRoot().getPath() + "/copy.txt";
        OpStep step = step("scp", ScpOperation.class, "source_path", "target_path");
        step.input("source_path").value(source.toString());
        step.input("target_path").value(target);
        ProcessPlan plan = run(step);
        assertEquals(target, out(plan, "scp", "output"));
        assertEquals("", out(plan, "scp", "error_message"));
        assertEquals(11, new ObjectMapper().convertValue(op(plan, "scp").runtimeInfo().get("integration_metadata"), Map.class)
            .get("inputPayloadSize"));
        assertEquals("hello world", new String(Files.readAllBytes(new File(target).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void powerShellScriptOutputAndFailure() throws Exception {
        ProcessPlan plan = run(powerShell("echo", "echo $GREETING", "{\"GREETING\":\"hello\"}"));
        assertEquals("hello\n", out(plan, "echo", "output"));
        assertEquals("", out(plan, "echo", "error_message"));
        assertEquals("0", out(plan, "echo", "windows_error_code"));

        // a failed script keeps the returned values in its outputs
        plan = run(powerShell("fails", "echo \"no widget for $NAME\" >&2; exit 5", "{\"NAME\":\"Ada\"}"));
        assertEquals(ProcessState.ERROR, plan.state());
        assertEquals(OpState.ERROR, op(plan, "fails").state());
        assertEquals("no widget for Ada", op(plan, "fails").opError().message());
        assertEquals("no widget for Ada", out(plan, "fails", "error_message"));
        assertEquals("5", out(plan, "fails", "windows_error_code"));
    }

    private static OpStep jdbc(String name, String sql) {
        OpStep step = new OpStep(name, JdbcOperation.class);
        step.input("connection").value("define_connection_inline");
        step.input("credential_alias").value("cred1");
        step.input("format").value("custom");
        step.input("jdbc_driver").value("org.h2.Driver");
        step.input("connection_url").value("jdbc:h2:mem:jobs;DB_CLOSE_DELAY=-1");
        step.input("maximum_payload_size").value("1024");
        step.input("maximum_rows").value("100");
        step.input("__TEST_STEP").value("true");
        step.input("sql_statement").value(sql);
        return step;
    }

    private static OpStep ssh(String name, String command, String directory) {
        OpStep step = step(name, SshOperation.class, "command", "directory", "must_sudo", "long_running");
        step.input("use_mid").value("true");
        step.input("command").value(command);
        step.input("directory").value(directory);
        return step;
    }

    private static OpStep sftp(String name, String command, String source, String target) {
        OpStep step = step(name, SftpOperation.class, "command", "source_path", "target_path", "port",
            "target_connection", "target_host", "target_port", "target_credential_alias", "include_files",
            "exclude_files", "include_subfolders");
        step.input("command").value(command);
        step.input("source_path").value(source);
        step.input("target_path").value(target);
        step.input("include_subfolders").value("true");
        step.input("target_connection").value("define_connection_inline");
        step.input("target_host").value("127.0.0.1");
        step.input("target_credential_alias").value("cred1");
        return step;
    }

    private static OpStep powerShell(String name, String command, String inputVariables) {
        OpStep step = step(name, PowerShellOperation.class, "command", "input_variables", "ssl", "port");
        step.input("command").value(command);
        step.input("input_variables").value(inputVariables);
        step.addOutput("windows_error_code");
        return step;
    }

    /** A step with an inline connection to 127.0.0.1 and credential cred1, run on the instance. */
    private static OpStep step(String name, Class<? extends com.draritra.process_flow.engine.Operation> opClass,
            String... inputs) {
        OpStep step = new OpStep(name, opClass, Stream.concat(Stream.of(CONNECTION), Stream.of(inputs)).toArray(String[]::new));
        step.addOutput("output");
        step.addOutput("error_message");
        step.input("connection").value("define_connection_inline");
        step.input("host").value("127.0.0.1");
        step.input("credential_alias").value("cred1");
        step.input("use_mid").value("false");
        return step;
    }

    private ProcessPlan run(OpStep... steps) throws Exception {
        File records = new File(fTemp.getRoot(), "records.json");
        Files.write(records.toPath(), ("{\"credentials\": {\"cred1\": {\"type\": \"basic_auth\", \"user_name\": \"sa\","
            + " \"password\": \"\", \"tag\": \"t1\"}}}").getBytes(StandardCharsets.UTF_8));
        ActionFlow flow = new ActionFlow("remote");
        IBlockBuilder<?> builder = flow.starts();
        for (OpStep step : steps) {
            builder = builder.andThen(step);
        }
        builder.ends();
        return new LocalHost(new HostModule(records.toPath())).start(flow.buildPlan(), new HashMap<>(), new EngineConfig());
    }

    private static OpDatum op(ProcessPlan plan, String step) {
        return plan.operation("remote." + step);
    }

    private static Object out(ProcessPlan plan, String step, String name) {
        return op(plan, step).output(name).value();
    }
}
