/*
 * Reads raw string records from a paginated splitting stream and runs a script on each one,
 * passing the record as inputs.sourceItem and a fresh script form of a ComplexObject skeleton as
 * outputs.targetObject, then converts the returned target back into a ComplexObject. hasNext and
 * next share a one-item buffer filled by getCo, so either can be called first without reading the
 * source twice. A returned state of SKIP drops the record, and BREAK emits it and stops reading.
 * Instances built by Jackson have no execution context or error reporter until applyContext
 * supplies them, so it must run before iteration.
 */
package com.draritra.process_flow.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.glide.io.IDataStream;
import com.glide.util.StringUtil;
import com.google.common.collect.Maps;
import com.draritra.cobject.ComplexObject;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.exception.ProcessAutomationException;
import com.draritra.process_flow.operation.script.IPFScriptEvaluator;
import com.draritra.process_flow.operation.script.Script;
import com.draritra.process_flow.stream.serialize.EmbeddedCODeserializer;
import com.draritra.process_flow.stream.serialize.EmbeddedCOSerializer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

import org.apache.commons.lang.NotImplementedException;

/*
 * This class defines a parser stream
 * upon next(), it generates the next transformed record from stream of records.
 * It buffers one transformed item so that hasNext() and next() do not
 * consume the source stream twice.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class ScriptParserStream implements IDataStream<ComplexObject>, IContextAwareDataStream, Supplier<Map<String, Object>> {

    /**
     * Source of the raw string records; get() also casts it to a Supplier of variables.
     */
    @JsonProperty("dataStream")
    private PaginationAwareSplittingDatastream fDataStream;

    /**
     * The whitespace check on this text runs only after a record has been read, so an empty source
     * with an empty script returns no records and raises no error.
     */
    @JsonProperty("script")
    private String fScript;

    /**
     * Never filled in place; each record gets its own script object made from this skeleton, and
     * the result is converted back through it.
     */
    @JsonProperty("coSkeleton")
    @JsonSerialize(using = EmbeddedCOSerializer.class)
    @JsonDeserialize(using = EmbeddedCODeserializer.class)
    private ComplexObject fComplexObjectSkeleton;

    /**
     * Only the name is kept so the state serializes; a new OpDatum carrying it is built for every
     * script run.
     */
    @JsonProperty("opDataName")
    private String fOpdataName;

    /**
     * Built from fErrorReporterId in applyContext; while it is null, errors are rethrown without
     * being reported.
     */
    @JsonIgnore
    private IDataStreamErrorReporter fErrorReporter;

    @JsonProperty("errorReporterId")
    private String fErrorReporterId;

    /**
     * Fetched from the execution context on the first record and reused after that.
     */
    @JsonIgnore
    private IPFScriptEvaluator fScriptEvaluator;

    @JsonIgnore
    private IExecutionContext fExecutionContext;

    /**
     * Names must match the returned state text exactly, because State.valueOf is case-sensitive.
     */
    enum State {SKIP, BREAK};

    /**
     * Holds a transformed record read ahead by hasNext until next hands it out; null means nothing
     * is buffered.
     */
    @JsonIgnore
    private ComplexObject fBufferedItem = null;

    // Set once a record's script returns BREAK; no further source record is read.
    @JsonIgnore
    private boolean fBreak = false;

    private static final String ERROR = "Error: ";
    private static final String DETAIL = "Detail: ";
    private static final String SCRIPT_INPUT_KEY_SOURCE_ITEM = "sourceItem";
    private static final String SCRIPT_OUTPUT_KEY_TARGET_OBJECT = "targetObject";
    private static final String SCRIPT_OUTPUT_KEY_STATE = "state";

    /**
     * Jackson entry point; it passes a null execution context, which applyContext supplies later.
     */
    @JsonCreator
    private ScriptParserStream(@JsonProperty("dataStream") PaginationAwareSplittingDatastream dataStreamObj,
                                      @JsonProperty("script") String inputScript,
                                      @JsonProperty("coSkeleton") ComplexObject inputCO,
                                      @JsonProperty("opDataName") String opdata,
                                      @JsonProperty("errorReporterId") String errorReporterId) {
        this(dataStreamObj, inputScript, null, inputCO, opdata, errorReporterId);
    }

    /**
     * Constructor.
     * Creates a new instance of a Script Parser Stream.
     * @param dataStreamObj Paginated Splitting Stream
     * @param inputScript Input script
     * @param executionContext Process Flow Execution Context
     * @param inputCO Complex Object Skeleton (scaffold) to populate with data from the input item
     * @param opdata    Datastore Operation Data
     * @param errorReporter Error Reporter
     */
    public ScriptParserStream(PaginationAwareSplittingDatastream dataStreamObj,
                              String inputScript,
                              IExecutionContext executionContext,
                              ComplexObject inputCO,
                              OpDatum opdata,
                              IDataStreamErrorReporter errorReporter) {
        // Only the datum name and the reporter id are kept; the reporter object itself is rebuilt
        // from its id in applyContext.
        this(dataStreamObj, inputScript, executionContext, inputCO,
                opdata != null ? opdata.name() : null,
                errorReporter != null ? errorReporter.id() : null);
    }

    private ScriptParserStream(PaginationAwareSplittingDatastream dataStreamObj,
            String inputScript,
            IExecutionContext executionContext,
            ComplexObject inputCO,
            String opdataName,
            String errorReporterId) {
        fDataStream = dataStreamObj;
        fScript = inputScript;
        fOpdataName = opdataName;
        fComplexObjectSkeleton = inputCO;
        fExecutionContext = executionContext;
        fErrorReporterId = errorReporterId;
    }

    @Override
    public void applyContext(IExecutionContext executionContext, IOpDatumFetcher opDatumFetcher) {
        // apply the execution context only once
        if (fExecutionContext == null) {
            // The context and the nested stream's context are set only on the first call that
            // finds no context, so later calls cannot replace them.
            fExecutionContext = executionContext;
            if(fDataStream != null){
                fDataStream.applyContext(executionContext, opDatumFetcher);
            }
        }

        // Runs independently of the context guard, so a reporter missing after deserialization is
        // still built on any later call.
        if(fErrorReporter == null && fErrorReporterId != null){
            OpDatum operation = opDatumFetcher.get(fErrorReporterId);
            fErrorReporter = new OpDatumErrorReporter(operation, executionContext.logger());
        }
    }

    @Override
    public boolean hasNext() {
        // Repeated hasNext calls return the buffered record instead of pulling another one from
        // the source.
        if (fBufferedItem == null) {
            fBufferedItem = getCo();
        }
        return fBufferedItem != null;
    }

    @Override
    public ComplexObject next() {
        // Lets callers use next without hasNext; the source is read only when the buffer is empty.
        if (fBufferedItem == null) {
            fBufferedItem = getCo();
        }

        if (fBufferedItem == null) {
            throw new NoSuchElementException();
        }

        // return the value and cleanup the buffer
        ComplexObject tempRecord = fBufferedItem;
        // Clearing the buffer makes the following call transform a new record.
        fBufferedItem = null;
        return tempRecord;
    }

    @Override
    public void close() throws Exception {
        if(fDataStream != null){
            fDataStream.close();
        }
    }

    @Override
    public int drainTo(Collection<? super ComplexObject> c, int minElements, int maxElements) {
        throw new NotImplementedException();
    }

    /**
     * Purpose of this method is to transform input record to Complex Object by running
     * the incoming payload through a script.
     * @return Complex Object
     */
    private ComplexObject getCo() {
        // For the script transform, process the input stream until we reach the end or find a valid return value
        while (!fBreak && fDataStream.hasNext()) {
            String sourceItem = fDataStream.next();

            // Empty Script
            if (StringUtil.isWhiteSpace(fScript)) {
                throw new ProcessAutomationException("Empty script");
            }

            if (fScriptEvaluator == null) {
                fScriptEvaluator = fExecutionContext.getInstance(IPFScriptEvaluator.class);
            }

            // New maps for each record keep one record's outputs from reaching the next script
            // run.
            Map<String, Object> scriptInputs = Maps.newHashMap();
            Map<String, Object> scriptOutputs = Maps.newHashMap();
            Script script = new Script(fScript);
            try {
                Object targetObject = fComplexObjectSkeleton.toJavaScriptObject();
                scriptInputs.put(SCRIPT_INPUT_KEY_SOURCE_ITEM, sourceItem);
                scriptOutputs.put(SCRIPT_OUTPUT_KEY_TARGET_OBJECT, targetObject);
                // An empty state is the default and means the target object is emitted.
                scriptOutputs.put(SCRIPT_OUTPUT_KEY_STATE, "");

                script.addToContext("inputs",scriptInputs);
                script.addToContext("outputs", scriptOutputs);
                // The evaluator's response is treated as the outputs map; handleScriptResult
                // rejects exceptions and anything else that is not a Map before it is read.
                Object scriptResponse = fScriptEvaluator.runScript(script, new OpDatum(null, fOpdataName, null, null, null));
                handleScriptResult(scriptResponse);

                // A state value that is not a String fails this cast and goes through the catch
                // below.
                String returnedState = (String)((Map)scriptResponse).get(SCRIPT_OUTPUT_KEY_STATE);
                if (StringUtil.isWhiteSpace(returnedState)) {
                    return fComplexObjectSkeleton.fromJavaScriptObject(((Map)scriptResponse).get(SCRIPT_OUTPUT_KEY_TARGET_OBJECT));
                }
                else {
                    // Any other text, such as lowercase skip, makes valueOf throw
                    // IllegalArgumentException, which is reported and rethrown.
                    State state = State.valueOf(returnedState);
                    if (State.SKIP.equals(state)) {
                        // SKIP drops this record and reads the next one. BREAK returns the record
                        // and ends the stream after it.
                        continue;
                    } else {
                        fBreak = true;
                        return fComplexObjectSkeleton.fromJavaScriptObject(((Map)scriptResponse).get(SCRIPT_OUTPUT_KEY_TARGET_OBJECT));
                    }
                }
            } catch (Exception e) {
                // Every failure is reported first when a reporter exists, then rethrown; checked
                // exceptions are wrapped in RuntimeException.
                if (fErrorReporter != null) {
                    fErrorReporter.reportError(e);
                }
                // rethrow the error after reporting it
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new RuntimeException(e);
                }
            }
        }

        // Reached when the source is exhausted or a BREAK has ended the stream.
        return null;
    }

    @Override
    public Map<String, Object> get() {
        // Delegates to the data stream, which must also implement Supplier, or the cast throws
        // ClassCastException.
        return ((Supplier<Map<String, Object>>)fDataStream).get();
    }

    /**
     * Turns an exception returned by the evaluator, or any non-Map response, into an OpException
     * with empty exception data.
     */
    protected void handleScriptResult(Object scriptResult) throws OpException {
        if (scriptResult instanceof Exception) {
            String errorMessage = getErrorMessage((Exception) scriptResult);
            Map<String, Object> exceptionData = new HashMap<>();
            throw new OpException(errorMessage, exceptionData);
        } else if (!(scriptResult instanceof Map)) {
            String errorMessage = "Invalid return type encountered";
            Map<String, Object> exceptionData = new HashMap<>();
            throw new OpException(errorMessage, exceptionData);
        }
    }

    private String getErrorMessage(Exception e) {
        String msg = e.getMessage();
        String errorMessage = null;
        if (StringUtil.notNil(msg)) {
            errorMessage = ERROR + msg.substring(msg.indexOf(":")+1);
        }
        String errorDetail = e.getCause() != null ? e.getCause().getMessage() : null;
        if (StringUtil.notNil(errorDetail)) {
            return errorMessage + "," + DETAIL + errorDetail;
        }
        return errorMessage;
    }
}
