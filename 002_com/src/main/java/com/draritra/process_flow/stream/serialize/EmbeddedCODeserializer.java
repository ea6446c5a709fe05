/*
 * Jackson deserializer that reverses EmbeddedCOSerializer. It reads the whole JSON object as a
 * tree, takes its "coSkeleton" field re-rendered as JSON text, and rebuilds the ComplexObject
 * through ComplexObject.deserialize.
 */
package com.draritra.process_flow.stream.serialize;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.draritra.cobject.ComplexObject;

import java.io.IOException;

/**
 * 
 * Deserializer class for {@link ComplexObject}.
 *
 */
public class EmbeddedCODeserializer extends StdDeserializer<ComplexObject> {

    private static final long serialVersionUID = 1L;

    protected EmbeddedCODeserializer() {
        super(ComplexObject.class);
    }

    /* (non-Javadoc)
     * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
     */
    @Override
    public ComplexObject deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        // The field is turned back into JSON text rather than read as a plain string value,
        // because the serializer wrote it as a raw JSON value; a missing field passes null on.
        String s = getRawStringValue(node, "coSkeleton");
        ComplexObject co = ComplexObject.deserialize(s).getComplexObject();
        return co;

    }

    private String getRawStringValue(JsonNode node, String fieldName) {
        String result = null;
        JsonNode targetNode = node.get(fieldName);
        if (targetNode != null) {
            // JsonNode.toString renders the subtree as JSON, so an object field yields its braces
            // and quoted keys.
            result = targetNode.toString();
        }
        return result;
    }

}
