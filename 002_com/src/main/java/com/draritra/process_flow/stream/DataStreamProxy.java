/*
 * Forwards each IDataStream call to a wrapped stream after checking that one is present. The
 * wrapped stream is left out of JSON and the type name is written under "@class", so an instance
 * rebuilt through the no-argument creator has no stream and fails on every call.
 */
package com.draritra.process_flow.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.glide.io.IDataStream;

import java.util.Collection;

/**
 * Allows to passthrough and pass a DataStream across the preconfigured data stream picking operations
 * 
 *
 * @param <T> Data Type of the stream, ComplexObject, Record<ComplexObject>, String
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class DataStreamProxy<T> implements IDataStream<T> {
    
    @JsonIgnore
    private IDataStream<T> fDataStream;
    
    @JsonCreator
    public DataStreamProxy() {
        fDataStream = null;
    }
    
    /**
     * No null check here; a null stream is only caught when a method is first called.
     */
    public DataStreamProxy(IDataStream<T> stream) {
        fDataStream = stream;
    }
    
    @Override
    public boolean hasNext() {
        validate();
        return fDataStream.hasNext();
    }

    @Override
    public T next() {
        validate();
        return fDataStream.next();
    }

    @Override
    public void close() throws Exception {
        validate();
        fDataStream.close();
    }

    @Override
    public int drainTo(Collection<? super T> c, int minElements, int maxElements) {
        validate();
        return fDataStream.drainTo(c, minElements, maxElements);
    }

    /**
     * Every forwarding method calls this first, so a missing stream fails with this message rather
     * than a NullPointerException.
     */
    private void validate() {
        if (fDataStream == null) {
            throw new RuntimeException("Wrapped DataStream is null. Are you trying to use a deserialized DataStream?");
        }
    }


}
