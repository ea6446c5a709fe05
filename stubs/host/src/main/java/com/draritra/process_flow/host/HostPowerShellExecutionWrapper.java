// Stand-in for the remote agent's PowerShell runner: no PowerShell runtime is assumed, the script
// runs on this machine through /bin/sh (the remote agent is not rebuilt).
package com.draritra.process_flow.host;

import com.draritra.automation_common.integration.exceptions.InvalidOperationException;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.operation.powershell.IPowerShellActionConstants;
import com.draritra.process_flow.operation.powershell.IPowershellExecutionWrapper;
import com.draritra.process_flow.operation.powershell.PowerShellOpOutput;
import com.draritra.process_flow.val.InVal;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.glide.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the step's "command" (or "inline_script"); "input_variables", a flat JSON object, becomes
 * environment variables. Every run gives one result: output (stdout), error_message (stderr without
 * its last line end), windows_error_code (the exit code); a non-zero exit also gives the execution
 * error (that message, or "exit n" when stderr is empty).
 */
public class HostPowerShellExecutionWrapper implements IPowershellExecutionWrapper {

    @Override
    public PowerShellOpOutput execute(OpDatum opData, IntegrationInfo integInfo, IExecutionContext executionContext)
            throws InvalidOperationException {
        String script = text(opData, IPowerShellActionConstants.COMMAND);
        if (StringUtil.nil(script)) {
            script = text(opData, IPowerShellActionConstants.INLINE_SCRIPT);
        }
        if (StringUtil.nil(script)) {
            throw new InvalidOperationException("No script to run");
        }
        String variables = text(opData, IPowerShellActionConstants.INPUT_VARIABLES);
        HostShell shell;
        try {
            Map<String, String> env = new HashMap<>();
            if (StringUtil.notNil(variables)) {
                Map<String, Object> values = new ObjectMapper().readValue(variables,
                    new TypeReference<Map<String, Object>>() {});
                values.forEach((name, value) -> env.put(name, value == null ? "" : value.toString()));
            }
            shell = new HostShell(script, env);
        } catch (IOException | InterruptedException e) {
            throw new InvalidOperationException(e.getMessage());
        }
        PowerShellOpOutput output = new PowerShellOpOutput();
        Map<String, String> result = new HashMap<>();
        result.put("output", shell.fOut);
        result.put(IPowerShellActionConstants.ERROR_MESSAGE, StringUtils.chomp(shell.fErr));
        result.put(IPowerShellActionConstants.ERROR_CODE, String.valueOf(shell.fExit));
        output.setResults(Collections.singletonList(result));
        if (shell.fExit != 0) {
            output.setExecutionError(StringUtils.chomp(shell.error()));
        }
        return output;
    }

    private static String text(OpDatum opData, String name) {
        InVal input = opData.input(name);
        return input == null ? null : input.displayValue();
    }
}
