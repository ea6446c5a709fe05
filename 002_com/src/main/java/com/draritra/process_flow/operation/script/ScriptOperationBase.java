/*
 * Base for operations that run a script through the IPFScriptEvaluator from the execution context
 * and turn its result into output variables. runScript evaluates the script and checks the
 * response, turning exceptions and non-Map values into an OpException. Subclasses map the response
 * with getScriptResultMap and store it with setOutput. populateOperationOutputVariables copies
 * result entries to declared outputs, converting JavaScript arrays and objects when a matching
 * META_INPUT_ input holds a complex object type, and sets declared outputs the script left out to
 * empty. setOutboundInfo records an outbound usage entry.
 */
package com.draritra.process_flow.operation.script;

import com.glide.util.StringUtil;
import com.google.common.collect.Sets;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.cobject.ComplexObjectNamespace;
import com.draritra.cobject.ComplexObjectSchemaType;
import com.draritra.cobject.serializer.ComplexObjectSerializer;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.ProcessPlan;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.outbound_tracking.OutboundUsageAnalyticsSource;
import com.draritra.process_flow.val.OutVal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public abstract  class ScriptOperationBase extends Operation {
    private static final String ERROR = "Error: ";
    private static final String DETAIL = "Detail: ";

    /**
     * Null response constant; handleScriptResult would reject it because null is not a Map.
     */
    protected static final Object EMPTY_SCRIPT_RESPONSE = null;

    protected ScriptOperationBase(final OpDatum opData, final IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    protected abstract void setOutput(Object scriptOutput) throws OpException;

    protected abstract Map<String, Object> getScriptResultMap(final Object scriptResponse) throws OpException;

    /**
     * The evaluator is looked up on each call, and the check runs before returning, so a caller
     * only ever receives a Map response.
     */
    protected Object runScript(final Script script) throws OpException {
        OpDatum opDatum = opData();
        IPFScriptEvaluator scriptEvaluator = executionContext().getInstance(IPFScriptEvaluator.class);
        Object scriptResponse = scriptEvaluator.runScript(script, opDatum);
        handleScriptResult(scriptResponse);
        return scriptResponse;
    }

    protected void handleScriptResult(final Object scriptResult) throws OpException {
        // A returned Exception gets its message rewritten by getErrorMessage. Null and every other
        // non-Map value get the generic message, and the exception data map stays empty in both
        // cases.
        if (scriptResult instanceof Exception) {
            String errorMessage = getErrorMessage((Exception)scriptResult);
            Map<String, Object> exceptionData = new HashMap<>();
            throw new OpException(errorMessage, exceptionData);
        }
        else if(!(scriptResult instanceof Map<?,?>)) {
            String errorMessage = "Invalid return type encountered";
            Map<String, Object> exceptionData = new HashMap<>();
            throw new OpException(errorMessage, exceptionData);
        }

    }

    protected void populateOperationOutputVariables(final Map<String, Object> scriptResultMap) {
        Set<String> populatedScriptOutputVars = scriptResultMap.keySet();
        // This is a copy, so removing names below leaves outputs() untouched; the names still left
        // after the loop were not returned by the script.
        Set<String> declaredOutputVars = Sets.newHashSet(outputs().keySet());

        for (String key: populatedScriptOutputVars) {
            OutVal outputVar = output(key);
            if (outputVar == null) {
                logger().warn("Encountered undeclared output variable: " + key);
                continue;
            }
            Object scriptResult = scriptResultMap.get(key);

            // The companion input names the target type, e.g. key "records" is paired with input
            // "META_INPUT_records".
            String metaInputKey = "META_INPUT_"+key;
            try {
                if( NativeArray.class.isInstance(scriptResult)
                        && input(metaInputKey)!=null
                        && ComplexObjectCollection.class.isInstance(input(metaInputKey).value()) ) {
                    ComplexObjectSchemaType complexObjectSchemaType=null;
                    ComplexObject complexObject = null;
                    ComplexObjectCollection complexObjectCollection = (ComplexObjectCollection) input(metaInputKey).value();
                    // Items are converted only for a ComplexObjectSchemaType element type whose
                    // supertype is OBJECT; otherwise each item is stored unchanged.
                    if( complexObjectCollection.getElementType()!=null
                            && complexObjectCollection.getElementType().getSupertype()!=null
                            && complexObjectCollection.getElementType().getSupertype().equals(ComplexObjectNamespace.OBJECT)
                            && ComplexObjectSchemaType.class.isInstance( complexObjectCollection.getElementType() )){
                        complexObjectSchemaType = (ComplexObjectSchemaType) complexObjectCollection.getElementType();
                    }
                    NativeArray array = (NativeArray) scriptResult;
                    // Items are written by index into the collection taken from the meta input, so
                    // that same collection object becomes the output value.
                    for ( int i = 0; i < array.getLength(); i++ ) {
                        Object item = array.get(i, array);

                        if(complexObjectSchemaType!=null && NativeObject.class.isInstance(item)){
                            complexObject = new ComplexObject(complexObjectSchemaType);
                            complexObject = ComplexObjectSerializer.fromJSObject( item, complexObject).getComplexObject();
                            complexObjectCollection.setValue( i, complexObject);
                        } else {
                            complexObjectCollection.setValue( i, item );
                        }
                    }
                    outputVar.value( complexObjectCollection );
                    input(metaInputKey).setInputUsed();
                }else if(input(metaInputKey)!=null
                        && ComplexObject.class.isInstance( input(metaInputKey).value() )){
                    outputVar.value(((ComplexObject) input(metaInputKey).value()).fromJavaScriptObject(scriptResult));
                    input(metaInputKey).setInputUsed();
                }else{
                    // Rhino ConsString values are flattened to Java Strings; other values are
                    // stored as returned.
                    outputVar.value( (scriptResult instanceof ConsString)? scriptResult.toString() : scriptResult );
                }
            } catch (IOException e) {
                String message = String.format("Operation(%s): for ouput variable %s was found an error on convertion", this.id(), key);
                logger().warn(message);
                outputVar.value( (scriptResult instanceof ConsString)? scriptResult.toString() : scriptResult );
            }
            // Removed even when conversion fell back, so this output is not set to empty below.
            declaredOutputVars.remove(key);
        }

        for (String key: declaredOutputVars) {
            // Declared outputs the script did not return are set to an empty string rather than
            // left as they were.
            output(key).value("");
        }
    }

    /**
     * Keeps the text after the first colon, prefixed with "Error: ", then appends the cause's
     * message. E.g. "Eval: boom" with cause "timeout" gives "Error:  boom,Detail: timeout". With
     * no colon the whole message is kept, and the result is null when neither message is present.
     */
    private String getErrorMessage(final Exception e) {
        String msg = e.getMessage();
        String errorMessage = null;
        if(StringUtil.notNil(msg)) {
            errorMessage = ERROR + msg.substring(msg.indexOf(":") + 1);
        }
        String errorDetail = e.getCause()!=null? e.getCause().getMessage():null;
        if(StringUtil.notNil(errorDetail)) {
            return new StringBuilder()
                    .append(errorMessage != null ? errorMessage : ERROR)
                    .append(",")
                    .append(DETAIL)
                    .append(errorDetail)
                    .toString();
        }
        return errorMessage;
    }

    /**
     * Default usage record, always marked as an action: the app scope defaults to "global", the
     * called-from artifact is the parent action ID or null, and the plan's calling scope is passed
     * unchanged. Nothing is recorded without a process plan.
     */
    protected void setOutboundInfo(final String requestType) {
        OpDatum opDatum = opData();
        ProcessPlan processPlan = getProcessPlan();

        if (processPlan != null) {
            OutboundUsageAnalyticsSource outboundUASource =
                    new OutboundUsageAnalyticsSource.Builder()
                        .integrationOpID(opDatum.id())
                        .withAppScope(StringUtils.isEmpty(opDatum.scope()) ?
                                "global" : opDatum.scope())
                        .calledFromArtifact(StringUtils.isNotEmpty(opDatum.parentActionID()) ?
                                opDatum.parentActionID() : null )
                        .withRequestType(requestType)
                        .calledFromScope(processPlan.callingScope())
                        .withCallingSource(processPlan.getCallingSource())
                        .withArtifactType("action")
                        .build();
            executionContext().usageMetricsTracker().collect(outboundUASource);            
        }
    }

}
