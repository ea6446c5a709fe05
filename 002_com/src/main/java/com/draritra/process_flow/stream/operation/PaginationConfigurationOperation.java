/*
 * Runs a user pagination script at most once per call to update a map of page variables, using the
 * "getNextPage" entry as a run/skip toggle. getPageVariables fills the shared fPageVariables cache
 * once. A non-empty page_variables input wins; otherwise it uses the initial values parsed from
 * pagination_config. run first calls doRunScript, which checks and flips the toggle. Only then
 * does it build the script, which sees the live variables map and the page response. setOutput
 * takes the "variables" entry of the script result, or the cached map when there is no result, and
 * publishes it as operation output variables and as pagination_variable_map.
 */
package com.draritra.process_flow.stream.operation;

import com.glide.util.StringUtil;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.script.Script;
import com.draritra.process_flow.operation.script.ScriptOperationBase;
import com.draritra.process_flow.stream.util.PaginationConfigUtil;
import com.draritra.process_flow.stream.util.PaginationVariable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PaginationConfigurationOperation extends ScriptOperationBase {

    private static final String SCRIPT_KEY_PAGE_HTTP_RESPONSE = "pageResponse";

    /**
     * Used both as the name the script sees the page variables under and as the key read back from
     * the script's result map.
     */
    private static final String SCRIPT_KEY_VARIABLES = "variables";

    public static final String INPUT_PAGINGATION_SCRIPT = "pagination_script";

    public static final String INPUT_PAGINATION_CONFIG = "pagination_config";

    public static final String INPUT_PAGE_VARIABLES = "page_variables";

    public static final String INPUT_PAGE_RESPONSE = "page_response";

    /**
     * Filled lazily by getPageVariables and reused afterwards, so the toggle written by
     * doRunScript is the same entry the script later reads.
     */
    protected Map<String, Object> fPageVariables;

    protected PaginationConfigurationOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    public void run() throws OpException {
        // doRunScript must run before the script is built, because it rewrites getNextPage in the
        // map the script receives.
        if (!doRunScript()) {
            logger().info("Skipping script run");
            setOutput(EMPTY_SCRIPT_RESPONSE);
            return;
        }
        Object scriptResponse = runScript(getScriptToRun());
        setOutput(scriptResponse);
    }

    @Override
    protected void setOutput(Object scriptResponse) throws OpException {
        // The same map goes to populateOperationOutputVariables and to the pagination_variable_map
        // output, so both see identical contents.
        Map<String, Object> scriptResult = getScriptResultMap(scriptResponse);
        populateOperationOutputVariables(scriptResult);
        output("pagination_variable_map").value(scriptResult);
    }

    private boolean doRunScript() throws OpException {
        Map<String, Object> pageVariables = getPageVariables();
        // A missing key fails the operation even when the script is blank, because this check
        // comes first; an empty config with no page_variables input always ends here.
        if (!pageVariables.containsKey("getNextPage")) {
            throw new OpException("Continue variable is not found");
        }

        // A blank script returns before the toggle is touched, so getNextPage keeps whatever value
        // it had.
        if (StringUtil.isWhiteSpace(getInputScript())) {
            logger().info("Skipping the blank script run");
            return false;
        }

        // Only the String "false" matches, not Boolean false. Trace: "false" is replaced by
        // Boolean true and the run is skipped. Any other value, including Boolean true, is set to
        // Boolean false and the script runs. The puts change the map object obtained from the
        // input or built from config.
        if (pageVariables.get("getNextPage").equals("false")) {
            pageVariables.put("getNextPage", true);
            return false;
        }

        pageVariables.put("getNextPage", false);
        return true;
    }

    private boolean hasInput(String varName) {
        // input(varName) is called up to three times, and the check passes only when the InVal
        // exists, reports a value and that value is non-null.
        return input(varName) != null && input(varName).hasValue() && input(varName).value() != null;
    }

    private Map<String, Object> configToMap() throws OpException {
        // Returns an empty map when no pagination_config input is set; each parsed variable adds
        // its name mapped to its initial value.
        Map<String, Object> ret = new HashMap<String, Object>();
        try {
            if (hasInput(INPUT_PAGINATION_CONFIG)) {
                Map<String, PaginationVariable> parseConfig = PaginationConfigUtil
                        .parseConfig((String) input(INPUT_PAGINATION_CONFIG).rawValue());
                for (PaginationVariable var : parseConfig.values()) {
                    ret.put(var.getName(), var.getInitialValue());
                }
            }
            return ret;
        } catch (IOException e) {
            // A config parse failure becomes an OpException, so the operation fails rather than
            // continuing with no variables.
            throw new OpException("Invalid pagination configuration.", e);
        }
    }

    private Map<String, Object> getPageVariables() throws OpException {
        if (fPageVariables == null) {
            // prefer page variables passed in as input over the configured initial values
            if (hasInput(INPUT_PAGE_VARIABLES)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> inputPageVars = (Map<String, Object>) input(INPUT_PAGE_VARIABLES).value();
                // An empty input map does not shadow the configuration; it falls through to the
                // configured initial values.
                if (!inputPageVars.isEmpty()) {
                    this.fPageVariables = inputPageVars;
                    return this.fPageVariables;
                }
            }
            fPageVariables = configToMap();
        }
        return fPageVariables;
    }

    private String getInputScript() {
        return (String) input(INPUT_PAGINGATION_SCRIPT).value();
    }

    private Script getScriptToRun() throws OpException {
        @SuppressWarnings("unchecked")
        Map<String, Object> pageResponse = (Map<String, Object>) input(INPUT_PAGE_RESPONSE).value();
        Script script = new Script(getInputScript());
        // getPageVariables returns the live cached map, so the script sees getNextPage already set
        // to false by doRunScript.
        script.addToContext(SCRIPT_KEY_VARIABLES, getPageVariables());
        script.addToContext(SCRIPT_KEY_PAGE_HTTP_RESPONSE, pageResponse);
        return script;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> getScriptResultMap(Object scriptResponse) throws OpException {
        if (scriptResponse != null) {
            // A non-null response must be a Map; the result is its "variables" entry, which is
            // null when the script left that key out.
            return (Map<String, Object>) ((Map<String, Object>) scriptResponse).get(SCRIPT_KEY_VARIABLES);
        }
        // With no script response, the cached page variables, including the toggle set by
        // doRunScript, become the output.
        return getPageVariables();
    }
}
