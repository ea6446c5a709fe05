/*
 * Wraps the raw input stream in a PaginationAwareSplittingDatastream that splits items according
 * to split_using and item_path. The wrapper also receives the current page variables and the
 * configured variables whose value comes from the response body. A null stream is rejected with
 * the unchecked NullStreamException before anything else is read. The same datastream object is
 * published under both split_stream and updated_page_variables. The operation passes itself to the
 * datastream as the error reporter. reportError sets the ERROR state, logs the stack trace and
 * records an OpError holding the exception message.
 */
package com.draritra.process_flow.stream.operation;

import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.OpState;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpError;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.stream.IDataStreamErrorReporter;
import com.draritra.process_flow.stream.InputStreamProxy;
import com.draritra.process_flow.stream.PaginationAwareSplittingDatastream;
import com.draritra.process_flow.stream.SplitterPath;
import com.draritra.process_flow.stream.exception.NullStreamException;
import com.draritra.process_flow.stream.util.PaginationConfigUtil;
import com.draritra.process_flow.stream.util.PaginationVariable;
import com.draritra.process_flow.val.InVal;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class SplitterOperation extends Operation implements IDataStreamErrorReporter {

    static final String STREAM_INPUT = "stream";
    static final String ITEM_PATH_INPUT = "item_path";
    static final String SPLIT_USING_INPUT = "split_using";

    static final String NULL_STREAM_FOUND = "Null stream found";

    protected SplitterOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    InVal dataType() {
        return input(SPLIT_USING_INPUT);
    }

    InVal itemPath() {
        return input(ITEM_PATH_INPUT);
    }

    InVal paginationConfig() {
        return input("pagination_config");
    }

    InVal variableMap() {
        return input("pagination_variable_map");
    }

    @Override
    protected void run() throws OpException {
        final InputStreamProxy stream = (InputStreamProxy) input(STREAM_INPUT).value();
        // The stream input must be an InputStreamProxy; the null-stream test comes before any
        // configuration is read.
        if (stream.isNullStream()) {
            throw new NullStreamException(NULL_STREAM_FOUND);
        }
        // Defaults: with no config, or a config that fails to parse, no variables are collected.
        // Parse failure is only logged as a warning and does not fail the run.
        Collection<PaginationVariable> variablesToCollect = Collections.EMPTY_LIST;
        Map<String, Object> pageVariables = new HashMap<>();
        if (hasValue(paginationConfig())) {
            String config = (String) paginationConfig().value();
            try {
                Map<String, PaginationVariable> m = PaginationConfigUtil.parseConfig(config);
                variablesToCollect = m.values();
            } catch (IOException e) {
                logger().warn("Config is not parsable.");
            }
        }
        // Reads a map under the same name that PaginationConfigurationOperation outputs; without
        // it the datastream gets an empty HashMap.
        if (hasValue(variableMap())) {
            pageVariables = (Map<String, Object>) variableMap().value();
        }

        // Keeps only variables whose source is "response_body", keyed by name. For example, config
        // variables offset (response_body) and limit (another source) yield a map holding only
        // offset. Collectors.toMap throws IllegalStateException if two kept variables share a
        // name.
        Map<String, PaginationVariable> variablesToCollectMap = variablesToCollect.stream()
                .filter(pv -> "response_body".equals(pv.getValueFrom()))
                .collect(Collectors.toMap(PaginationVariable::getName, Function.identity()));

        // The split type comes from the toString of the split_using value; the path comes from the
        // display value of item_path.
        SplitterPath splitterPath = SplitterPath.create(dataType().value().toString(), itemPath().displayValue());

        PaginationAwareSplittingDatastream datastream = new PaginationAwareSplittingDatastream(stream, pageVariables,
                variablesToCollectMap, splitterPath, this);
        output("split_stream").value(datastream);
        // The same object is published twice, so both outputs refer to one datastream.
        output("updated_page_variables").value(datastream);
    }

    private boolean hasValue(InVal val) {
        // Null-safe, unlike calling hasValue directly on an input that may be absent.
        return val != null && val.hasValue();
    }

    @Override
    public void reportError(Throwable e) {
        state(OpState.ERROR);
        String msg = String.format("Operation(%s) failed with error: %s", this.id(), ExceptionUtils.getStackTrace(e));
        logger().error(msg);
        this.opData().opError(new OpError(e.getMessage(), null));
    }

}
