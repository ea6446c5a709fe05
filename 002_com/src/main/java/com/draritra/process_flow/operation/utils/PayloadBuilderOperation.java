/*
 * An operation that builds a JSON or XML payload from name/value metadata. run reads the metadata
 * and two structure flags, returns an empty payload early when there is nothing to emit, otherwise
 * converts the metadata into a map through NameValueGenerator, wraps it in a PayloadConfiguration
 * and hands that to a builder chosen by the payload format input. The built text is written to the
 * "payload" output, and an IOException from parsing or building becomes an OpException.
 */
package com.draritra.process_flow.operation.utils;

import com.glide.util.StringUtil;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.operation.utils.payload.JSONPayloadBuilder;
import com.draritra.process_flow.operation.utils.payload.PayloadBuilder;
import com.draritra.process_flow.operation.utils.payload.PayloadConfiguration;
import com.draritra.process_flow.operation.utils.payload.XMLPayloadBuilder;

import java.io.IOException;
import java.util.Map;

public class PayloadBuilderOperation extends Operation {

    private static final String XML_FORMAT = "xml";
    private static final String NAME_VALUE_METADATA = "name_value";
    private static final String PAYLOAD_FORMAT = "payload_format";
    private static final String INCLUDE_OUTER_STRUCTURE = "include_outer_structure";
    private static final String EMIT_EMPTY_STRUCTURE = "emit_empty_structure";
    private static final String XML_PARENT_NODE = "parent_node";
    private static final String XML_NAME_SPACE = "namespace";
    private static final String PAYLOAD = "payload";

    protected PayloadBuilderOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    protected void run() throws OpException {
        // Extract inputs
        String nameValueStrMetaData = (String) input(NAME_VALUE_METADATA).rawValue();
        boolean includeOuterStructure = (Boolean) input(INCLUDE_OUTER_STRUCTURE).value();
        boolean emitEmptyStructure = (Boolean) input(EMIT_EMPTY_STRUCTURE).value();

        // With no metadata, building goes ahead only when both the outer structure and empty
        // structure flags are true. For example include true and emit false gives "" here, while
        // both true continue and yield an empty outer structure.
        if (StringUtil.nil(nameValueStrMetaData) && (!includeOuterStructure || !emitEmptyStructure)) {
            setOutputPayload("");
            return;
        }

        try {
            // Uses the newer metadata layout only, through generatePayloadValues.
            Map<String, String> nameValuePairs = NameValueGenerator.generatePayloadValues(nameValueStrMetaData);
            
            // creating the configuration passed to the builders
            PayloadConfiguration config = new PayloadConfiguration(nameValuePairs)
                .includeOuterStructure(includeOuterStructure)
                .emitEmptyStructure(emitEmptyStructure);

            // determine payload builder type to user
            PayloadBuilder builder = constructPayloadBuilder(config);

            // build payload
            String payload =  builder.createPayload();

            setOutputPayload(payload);

        } catch (IOException e) {
            // The message of the parse or build failure is carried into the OpException.
            throw new OpException("Failed to build payload due to error: " + e.getMessage());
        }
    }

    /**
     * Only the exact value "xml" selects XML; any other format, including null, falls back to
     * JSON.
     */
    private PayloadBuilder constructPayloadBuilder(PayloadConfiguration config){
        String payloadFormat  = (String) input(PAYLOAD_FORMAT).value();
        PayloadBuilder builder;
        if(XML_FORMAT.equals(payloadFormat)) {
            String xmlParentNode = (String) input(XML_PARENT_NODE).value();
            String xmlNameSpace = (String) input(XML_NAME_SPACE).value();

            // The XML namespace and parent node are set on the configuration before the builder is
            // constructed with it.
            config
                .withXMLNameSpace(xmlNameSpace)
                .withXMLParentNode(xmlParentNode);

            builder = new XMLPayloadBuilder(config);
        } else {
            builder = new JSONPayloadBuilder(config);
        }
        return builder;
    }

    private void setOutputPayload(String value) {
        // Both the early empty result and a built payload pass through here.
        output(PAYLOAD).value(value);
    }

}
