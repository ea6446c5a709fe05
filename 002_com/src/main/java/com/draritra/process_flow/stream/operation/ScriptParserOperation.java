/*
 * Builds a ScriptParserStream over the split stream produced by a splitter and publishes it as
 * parsed_stream. The stream is handed the input script, the execution context, the op data and a
 * template ComplexObject. The template comes from the co_input input, or is a fixed fallback with
 * a "user" type holding string fields id and name. The operation passes itself to the stream as
 * the error reporter. reportError marks the operation ERROR, logs the full stack trace and records
 * an OpError holding only the exception message.
 */
package com.draritra.process_flow.stream.operation;

import com.glide.io.IDataStream;
import com.glide.util.StringUtil;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectNamespace;
import com.draritra.cobject.ComplexObjectSchema;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.OpState;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpError;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.stream.IDataStreamErrorReporter;
import com.draritra.process_flow.stream.PaginationAwareSplittingDatastream;
import com.draritra.process_flow.stream.ScriptParserStream;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ScriptParserOperation extends Operation implements IDataStreamErrorReporter {

    public static final String INPUT_SCRIPT = "script";

    public static final String INPUT_SPLIT_STREAM = "split_stream";

    public static final String OUTPUT_PARSED_STREAM = "parsed_stream";

    protected ScriptParserOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    public void run() throws OpException {
        // The split_stream input must hold a PaginationAwareSplittingDatastream, or this cast
        // throws ClassCastException.
        PaginationAwareSplittingDatastream dataStream = (PaginationAwareSplittingDatastream) input(INPUT_SPLIT_STREAM)
                .value();
        ComplexObject complexObject;
        // instanceof is false for null too, so a missing co_input also takes the fallback branch.
        if (input("co_input").value() instanceof ComplexObject) {
            complexObject = (ComplexObject) input("co_input").value();
        } else {
            //Fallback placeholder object when no complex object input is given.
            ComplexObjectSchema.SchemaBuilder builder = ComplexObjectSchema.create();
            ComplexObjectSchema coSchema = builder.withTypeName("user").addField("id", ComplexObjectNamespace.STRING)
                    .addField("name", ComplexObjectNamespace.STRING).build();
            complexObject = new ComplexObject("item", coSchema.getType());
        }
        String inputScript = (String) input(INPUT_SCRIPT).value();
        // The blank check runs only after the template object is built; an empty or whitespace
        // script fails the run with OpException.
        if (StringUtil.isWhiteSpace(inputScript)) {
            throw new OpException("Empty script");
        }
        // The stream is only constructed and published here; this method does not pull any items
        // from it.
        final IDataStream<ComplexObject> sps = new ScriptParserStream(dataStream, inputScript,
                executionContext(), complexObject, opData(), this);
        setOutput(sps);
    }

    private void setOutput(IDataStream<ComplexObject> obj) {
        output(OUTPUT_PARSED_STREAM).value(obj);
    }

    @Override
    public void reportError(Throwable e) {
        state(OpState.ERROR);
        // The log message carries the whole stack trace, while the OpError gets just getMessage,
        // which can be null.
        String msg = String.format("Operation(%s) failed with error: %s", this.id(), ExceptionUtils.getStackTrace(e));
        logger().error(msg);
        this.opData().opError(new OpError(e.getMessage(), null));
    }

}
