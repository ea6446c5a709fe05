package com.draritra.process_flow.engine;

import com.fasterxml.jackson.core.type.TypeReference;
import com.glide.io.IDataStream;
import com.draritra.cobject.ComplexObject;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.operation.JSONUtil;
import com.draritra.process_flow.stream.IContextAwareDataStream;
import com.draritra.process_flow.stream.IVirtualPage;
import com.draritra.process_flow.stream.IVirtualPageFactory;
import com.draritra.process_flow.stream.VirtualPage;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.ValMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds each page of a data stream by running a fresh copy of a template plan, with page
 * variables and metadata from the prior page as inputs.
 */
public class VirtualPageFactory<T> implements IVirtualPageFactory<T> {
    private final ProcessPlan fVirtualPageProcessPlanTemplate;
    private final ValMap fInputs;

    private final ProcessEngine fProcessEngine;

    /**
     * One executor is shared by every factory instance.
     */
    private static final VirtualPagePlanExecutor fExecutor = new VirtualPagePlanExecutor();

    public VirtualPageFactory(ProcessPlan virtualPageProcessPlanTemplate, ValMap inputs,
            IExecutionContext executionContext) {
        fVirtualPageProcessPlanTemplate = virtualPageProcessPlanTemplate;
        fInputs = inputs;
        // The execution context must be a ProcessEngine, or this cast throws ClassCastException.
        fProcessEngine = (ProcessEngine) executionContext;
    }

    /**
     * Executes a Virtual Page Plan created from the template and wraps its output stream and metadata
     * into a page.
     *
     * @param priorPage    it is expected to hold values of output variables to be later used by the VPP during
     *                     execution. If none provided, input variables will be set to empty.
     * @param pageIndex    it is used to compute the Virtual Page Plan id from the template plan, by adding the index to
     *                     the template plan's name.
     * @return the next page, or null if the prior page has no variables.
     */
    @Override
    public IVirtualPage<T> getPage(IVirtualPage<T> priorPage, int pageIndex) {
        // The first page has a null prior page; a prior page whose variables are empty ends
        // paging.
        if (priorPage!= null && priorPage.getVariables().get().isEmpty()) {
            return null;
        }

        // Page numbers start at 1: a template named "vpp" with pageIndex 0 gives "vpp.page$1".
        String id = fVirtualPageProcessPlanTemplate.name() + ".page$" + (pageIndex + 1);

        // TODO: consider ways to not recreate the plan from scratch every time. Can we modify the existing one?
        ProcessPlan nextVirtualPageProcessPlan = createPlanFromTemplate(fVirtualPageProcessPlanTemplate, id);

        // Fills in the inputs with contextual information from the prior page
        ValMap nextVirtualPagePlanInputs = setupVirtualPagePlanInputs(priorPage, id);

        VirtualPagePlanExecutorRequest executorRequest =
            getVirtualPagePlanExecutorRequest(nextVirtualPageProcessPlan, nextVirtualPagePlanInputs, id);

        // execute the VirtualPageProcessPlan
        ProcessPlan virtualPageProcessPlan = fExecutor.executeSync(executorRequest);

        // extract output stream and values
        IDataStream<T> outputDataStream = null;
        // Metadata collects the plan outputs other than the stream and the page variables, and
        // becomes the next page's metadata input.
        Map<String, Object> outputMetadata = new HashMap<>();

        for (String key : virtualPageProcessPlan.outputs().keySet()) {
            switch (key) {
                case "ds_parsed_stream":
                    // A null stream output still yields a page, with a null stream and supplier.
                    outputDataStream = (IDataStream) virtualPageProcessPlan.output("ds_parsed_stream").value();
                    if (outputDataStream != null) {
                        // give context to the stream so it can resume execution
                        ((IContextAwareDataStream) outputDataStream).applyContext(fProcessEngine, opDatumId -> virtualPageProcessPlan.operation(opDatumId));
                    }
                    break;
                // Page variables are kept out of the metadata map.
                case "ds_output_page_variables":
                    break;
                default:
                    // TODO: Maybe some of the SystemVarNames get accidentally included. Determine if we want to filter
                    //  them out (ie. Input variables)
                    // Record any output variables.
                    OutVal output = virtualPageProcessPlan.output(key);
                    // Headers arrive as a JSON string and are stored as a map of name to value
                    // list. An unparsable or empty value is logged and stored as an empty map.
                    if ("response_headers".equals(key)) {
                        //Special handling for the response headers.
                        Map<String, List<String>> headers = new HashMap<>();
                        try {
                            Optional<Map<String, List<String>>> headersOpt = JSONUtil
                                    .parseJsonToType((String) output.value(), new TypeReference<Map<String, List<String>>>(){});
                            if (headersOpt.isPresent()) {
                                headers = headersOpt.get();
                            }
                        } catch (IOException e) {
                            fProcessEngine.logger().error("Cannot parse headers json: " + e.getMessage() + ": " + (String) output.value() + ": \n" + ExceptionUtils.getFullStackTrace(e));
                        }
                        // Let's just put a map of key-values<list_of_strings> in the header map.
                        outputMetadata.put(key, headers);
                    } else {
                        // Complex object outputs are left out of the metadata.
                        if (!(output.value() instanceof ComplexObject)) {
                            outputMetadata.put(key, output.value());
                        }
                    }
                    break;
            }
        }

        // The same object serves as stream and supplier, so a non-null stream must also implement
        // Supplier or this cast fails.
        return new VirtualPage<>(virtualPageProcessPlan, outputDataStream, (Supplier) outputDataStream, outputMetadata);
    }

    /**
     * Extracts info from prior page.
     * These values include, HTTP, Ldap, entities, etc..
     * These connections can be used by both VPP and actions within.
     * Ds plan may know the type of stream and context, the page factory should be agnostic to this.
     *
     * TODO: consider ways to avoid sending over and parsing all these variables and resources.
     * @param priorPage the prior page, or null for the first page.
     * @param id the Virtual Page Plan id.
     * @return a copy of the inputs with the page variables and metadata set.
     */
    private ValMap setupVirtualPagePlanInputs(IVirtualPage<T> priorPage, String id) {
        // create map of prior variable values
        // TODO: filter out the system ones, and maintain a list of non-system ones plus what they were set to
        Map<String, Object> inputVariables = priorPage != null ? priorPage.getVariables().get() : new HashMap<>();

        // TODO: Maybe some of the SystemVarNames get accidentally included. Determine if we want to filter
        //  them out (ie. Input variables)
        // build input metadata map from prior page
        Map<String, Object> inputMetadata = priorPage != null ? priorPage.getMetadata() : new HashMap<>();

        // create a copy of the inputs
        ValMap inputs = (ValMap) fInputs.clone();

        // add values to the inputs
        addSafely(inputs, "ds_input_page_variables", inputVariables, id);
        // Both inputs must already exist in the template inputs; addSafely throws otherwise. Each
        // page works on its own clone of fInputs.
        addSafely(inputs, "ds_input_page_metadata", inputMetadata, id);

        return inputs;
    }

    private ProcessPlan createPlanFromTemplate(ProcessPlan templatePlan, String id) {
        // The template is cloned before use, so each page plan gets fresh stages, blocks and
        // operations.
        templatePlan = templatePlan.clone();

        // Stages keep the template's stage and status.
        List<ProcessStage> stages = templatePlan.stages().stream()
                                                            .map(s -> new ProcessStage(s.stage(), s.status()))
                                                            .collect(Collectors.toList());

        Map<String, ProcessPlan> blocks = new HashMap<>();
        for (Map.Entry<String, ProcessPlan> entry : templatePlan.blocks().entrySet()) {
            ProcessPlan plan = entry.getValue();
            // Child blocks are rebuilt recursively under the new id: block "b" under "vpp.page$1"
            // becomes "vpp.page$1.b", and is keyed by its new id.
            plan = createPlanFromTemplate(entry.getValue(), id + "." + plan.name());
            blocks.put(plan.id(), plan);
        }

        Set<OpDatum> ops = new HashSet<>();
        Set<OpDatum> operations = templatePlan.operations();
        Map<String, String> origins = new HashMap<>();

        // The root id is taken from the first operation's id and replaced by the new plan id
        if (!operations.isEmpty()) {
            // The root id is the text before the first dot of an operation id; every id must
            // contain a dot or substring throws. For "tmpl.step1" the root is "tmpl", and the op
            // becomes "vpp.page$1.step1".
            String name = operations.iterator().next().id();
            String rootId = name.substring(0, name.indexOf('.'));

            for (OpDatum op : operations) {
                ops.add(createOpFromTemplate(op, id, rootId));
            }

            for (Map.Entry<String, String> oringinEntry : templatePlan.origins().entrySet()) {
                // Origins are remapped on both sides so they point at the renamed operations.
                // StringUtils.replace swaps every occurrence of the root, not only the prefix.
                origins.put(StringUtils.replace(oringinEntry.getKey(), rootId, id), StringUtils.replace(oringinEntry.getValue(), rootId, id));
            }
        }

        // The new id is used as both the plan id and its name, which sets the next page id's
        // prefix.
        ProcessPlan plan =
                new ProcessPlan(id, id, ops, blocks, templatePlan.state(), stages, templatePlan.getRunTime(), templatePlan.engineCapabilityVersion(), templatePlan.isTestRun());

        plan.origins(origins);

        return plan;
    }

    private OpDatum createOpFromTemplate(OpDatum templateOp, String id, String replaceRoot) {
        String newId = StringUtils.replace(templateOp.id(), replaceRoot, id);

        // Only the fields listed here, plus execution order and dependency links, are carried over
        // from the template op.
        OpDatum op = new OpDatum(templateOp.opClass(), templateOp.name(), newId, templateOp.signature(),
                                 templateOp.scope(), templateOp.parentActionID());

        op.executionOrder(templateOp.executionOrder());

        // Dependency links are renamed with the same root so they keep pointing inside the new
        // plan.
        for (String dependent : templateOp.dependents()) {
            op.registerDependent(StringUtils.replace(dependent, replaceRoot, id));
        }

        for (String dependentOn : templateOp.dependentOn()) {
            op.dependentOn(StringUtils.replace(dependentOn, replaceRoot, id));
        }

        return op;
    }

    private void addSafely(ValMap inputs, String name, Object value, String id) {
        InVal inVal = inputs.get(name);

        if (inVal == null) {
            // Produces for example "VirtualPageProcessPlan operationId=vpp.page$1  no
            // input=ds_input_page_metadata".
            throw new ProcessAutomationException(message(id, " no input=" + name));
        }

        inputs.get(name).value(value);
    }

    private String message(String operationId, String message) {
        return "VirtualPageProcessPlan operationId=" + operationId + " " + message;
    }

    private VirtualPagePlanExecutorRequest getVirtualPagePlanExecutorRequest(ProcessPlan processPlan, ValMap planInputs,
            String pageId) {
        // The parent context is the engine's current plan at the time the page is requested.
        return new VirtualPagePlanExecutorRequest.Builder()
            .withProcessEngine(fProcessEngine)
            .withVirtualPageProcessPlan(processPlan)
            .withPageId(pageId)
            .withParentContextId(fProcessEngine.getCurrentPlan().id())
            .withPlanInputs(planInputs)
            .build();
    }
}
