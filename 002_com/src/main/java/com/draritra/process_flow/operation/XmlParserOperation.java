/*
 * Turns an XML string into a ComplexObject shaped by a target schema and writes it to the
 * operation's single output. run sends a usage-tracking event, reads "target_schema" and
 * "source_data", checks that exactly one output exists, and parses through ValueExtractor. Each
 * failure goes through throwOpException, which always throws, so run stops at the first failed
 * check.
 */
package com.draritra.process_flow.operation;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.google.common.collect.ImmutableMap;
import com.draritra.cobject.ComplexObject;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.xmlparser.ValueExtractor;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class XmlParserOperation extends Operation {


    private static final String PLUGIN_ID = "com.glide.hub.action_step.xmlparser";
    public XmlParserOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    public void run() throws OpException {
        sendTracking(OutboundUsageAnalyticsConstants.RequestType.FEATURE.name(), PLUGIN_ID);
        //check valid input schema
        String schemaAsString = getInputValueAsString("target_schema");
        // An input that is absent, has no value, or whose value prints as an empty string counts
        // as missing here.
        if(schemaAsString == null || schemaAsString.equals("")) {
            throwOpException("Empty or null target schema");
        }

        //check valid source
        String xmlAsString = getInputValueAsString("source_data");
        if(xmlAsString == null || xmlAsString.equals("")) {
            throwOpException("Empty or null source data (XML)");
        }

        //check only one output
        ImmutableMap<String, OutVal> outputs = this.outputs();
        if(outputs.size() != 1) {
            throwOpException("Did not find exactly one output");
        }
        // Safe to take index 0 because the check above guarantees exactly one entry.
        OutVal output = outputs.values().asList().get(0);

        //calculate result
        ComplexObject co = null;
        try {
            co = extractObject(schemaAsString, xmlAsString);
        } catch(Exception e) {
            //catching Exception instead of OpException is intentional, extractObject() may throw any Exception
            throwOpException("Extraction of Complex Object failed", e);
        }

        //make sure result is valid
        if(co == null) {
            // Guards against a parser that returns null instead of throwing, so the output is
            // never set to null.
            throwOpException("The transformer returned null as output");
        }

        //package output
        output.value(co);
    }

    private ComplexObject extractObject(String schemaAsString, String xmlAsString) throws Exception {
        ComplexObject co = ValueExtractor.parseXml(schemaAsString, xmlAsString);
        return co;
    }

    private String getInputValueAsString(String inputName) {
        InVal input = this.input(inputName);
        if (input == null) {
            return null;
        }
        // An input without a value returns null without being marked as used.
        if(!input.hasValue()) {
            return null;
        }
        // Marks the input as used only when a value is actually read from it.
        input.setInputUsed();
        String value = input.value().toString();
        return value;
    }

    private void throwOpException(String message) throws OpException {
        //since the Throwable is null, the stacktrace will not be included
        throwOpException(message, null);
    }

    /**
     * Throw an OpException and provide additional information:
     * for example, the stack trace from an exception
     */
    private void throwOpException(String message, Throwable e) throws OpException {
        // Example: message "Extraction of Complex Object failed" with a cause whose message is
        // "bad tag" gives "XmlParserOperation failed: Extraction of Complex Object failed: bad
        // tag", a newline, then the cause's stack trace.
        StringBuilder sb = new StringBuilder();
        sb.append("XmlParserOperation failed: ");
        sb.append(message);
        if(e != null) {
            String throwableMessage = e.getMessage();
            if(throwableMessage != null) {
                sb.append(": " + throwableMessage);
            }
            sb.append("\n");
            // The cause's stack trace goes into the message text; the cause is not attached to the
            // new OpException.
            sb.append(ExceptionUtils.getStackTrace(e));
        }
        throw new OpException(sb.toString());
    }

}
