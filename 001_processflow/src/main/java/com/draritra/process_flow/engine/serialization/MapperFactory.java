package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.util.TokenBuffer;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;

public class MapperFactory {
    /**
     * One shared mapper, so every reader and writer handed out carries the settings below.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    static {
        // Writing to a caller's stream leaves it open; the caller closes it.
        mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        // JSON properties with no matching field are ignored instead of failing the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // java.time values (e.g. a Coerce to a date) are written and read by Jackson's own module.
        mapper.registerModule(new JavaTimeModule());
    }

    public static ObjectReader getReader(Class<?> forType) {
        return mapper.reader().forType(forType);
    }

    public static ObjectReader getReader(TypeReference<?> ref) {
        return mapper.reader().forType(ref);
    }

    /**
     * The white list travels as a reader attribute read by ValValueTypeDeserializer. Readers
     * without it skip the class check.
     */
    public static ObjectReader getReader(TypeReference<?> ref, IClassWhiteList whiteList) {
        return mapper.reader().withAttribute(ValValueTypeDeserializer.WHITE_LIST, whiteList).forType(ref);
    }

    public static ObjectWriter getWriter() {
        return mapper.writer();
    }

    public static ObjectWriter getWriter(TypeReference<?> ref) {
        return mapper.writer().forType(ref);
    }

    /**
     * Callers change the copy's settings without touching the shared mapper.
     */
    public static ObjectMapper getMapperCopy() {
        return mapper.copy();
    }


    public static TokenBuffer writeToTokenBuffer(Object o) throws IOException {
        TokenBuffer tokenBuffer = new TokenBuffer(mapper, false);
        mapper.writeValue(tokenBuffer, o);
        return tokenBuffer;
    }

    /**
     * Consumes a TokenBuffer and returns an object of the specified clazz
     * @param tokenBuffer not null
     * @param clazz  not null
     * @return an object of type clazz
     * @throws IOException
     */
    public static <T> T readFromTokenBuffer(TokenBuffer tokenBuffer, Class<T> clazz) throws IOException {
        JsonParser parser = tokenBuffer.asParser();
        return mapper.readValue(parser, clazz);
    }
}
