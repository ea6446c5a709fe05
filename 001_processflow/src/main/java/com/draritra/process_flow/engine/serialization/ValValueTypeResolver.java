/*
 * Type resolver builder that supplies ValValueTypeDeserializer, so the white-list check applies to
 * the types it handles.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.impl.StdTypeResolverBuilder;

import java.util.Collection;

public class ValValueTypeResolver extends StdTypeResolverBuilder
{
    @Override
    public TypeDeserializer buildTypeDeserializer(DeserializationConfig config,
                                                  JavaType baseType, Collection<NamedType> subtypes)
    {

        // The id resolver is built for deserialization only, and null is passed as the default
        // implementation, so no fallback type is set.
        return new ValValueTypeDeserializer(baseType,
                idResolver(config, baseType, subtypes, false, true), _typeProperty,
                _typeIdVisible, null);
    }
}
