/*
 * Reads polymorphic values whose type id sits in a property, and checks each id against an
 * optional class white list before Jackson resolves it to a class. The list travels as a reader
 * attribute under WHITE_LIST, which MapperFactory.getReader sets when it is given one. Readers
 * without that attribute skip the check.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeDeserializer;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;

public class ValValueTypeDeserializer extends AsPropertyTypeDeserializer {
    static final String WHITE_LIST = "whiteList";
    private static final long serialVersionUID = 1552128306627118397L;

    public ValValueTypeDeserializer(JavaType bt, TypeIdResolver idRes, String typePropertyName,
                                    boolean typeIdVisible, JavaType defaultImpl)
    {
        super(bt, idRes, typePropertyName, typeIdVisible, defaultImpl);
    }

    public ValValueTypeDeserializer(ValValueTypeDeserializer src, BeanProperty property) {
        super(src, property);
    }

    @Override
    public TypeDeserializer forProperty(BeanProperty prop) {
        // Jackson asks for a copy tied to a property; the same instance is reused when the
        // property is the one it already holds.
        return (prop == _property) ? this : new ValValueTypeDeserializer(this, prop);
    }

    /**
     * Rejects type ids not allowed by the white list before deserializing
     * @param p parser
     * @param ctxt deserialization context
     * @param tb buffered tokens
     * @return the result of calling super._deserializeTypedForId
     * @throws IOException
     */
    @Override
    protected Object _deserializeTypedForId(JsonParser p, DeserializationContext ctxt, TokenBuffer tb) throws IOException {
        // The parser is positioned on the type id value, so its text is the id.
        Object obj = p.getText(); //Object type here but String in actual case
        String typeId = (String) obj;
        Object whiteListObj = ctxt.getAttribute(WHITE_LIST);
        // A missing attribute, or one of another type, means no check is made. A rejected id stops
        // reading with an IOException built from MSG_ILLEGAL_CLASS.
        if (whiteListObj instanceof IClassWhiteList) {
            if (!((IClassWhiteList) whiteListObj).isAllowed(typeId)) {
                throw new IOException(String.format(IClassWhiteList.MSG_ILLEGAL_CLASS, typeId));
            }
        }
        return super._deserializeTypedForId(p,ctxt,tb);
    }
}
