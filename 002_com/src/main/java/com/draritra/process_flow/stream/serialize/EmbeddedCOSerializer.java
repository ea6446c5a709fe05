/*
 * Jackson serializer that writes a ComplexObject as a one-field JSON object, {"coSkeleton": ...}.
 * The value is the JSON text from value.serialize(), which EmbeddedCODeserializer reads back.
 */
package com.draritra.process_flow.stream.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.draritra.cobject.ComplexObject;

import java.io.IOException;

public class EmbeddedCOSerializer extends StdSerializer<ComplexObject> {

    private static final long serialVersionUID = 1L;

    protected EmbeddedCOSerializer() {
        super(ComplexObject.class, true);
    }

    /* (non-Javadoc)
     * @see com.fasterxml.jackson.databind.ser.std.StdSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator, com.fasterxml.jackson.databind.SerializerProvider)
     */
    @Override
    public void serialize(ComplexObject value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartObject();
        jgen.writeFieldName("coSkeleton");
        String json = value.serialize().getJson();
        // writeRawValue inserts the text verbatim without quoting or escaping, so the serialized
        // JSON must itself be valid or the output is malformed.
        jgen.writeRawValue(json);
        jgen.writeEndObject();
    }

}
