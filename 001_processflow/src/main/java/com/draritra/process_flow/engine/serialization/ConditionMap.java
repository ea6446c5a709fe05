/*
 * Keeps output-value conditions mapped to route names in insertion order and gives Jackson a list
 * form for them, because JSON object keys are strings and the IOutVal keys cannot be written as
 * keys. Writing turns each entry into one branch of a ConditionList. Reading a ConditionList turns
 * it back into a map, so the order of entries survives a round trip.
 */
package com.draritra.process_flow.engine.serialization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.StdConverter;
import com.draritra.process_flow.val.IOutVal;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// The ConditionMap is serialized as a non-polymorphic list of polymorphic ConditionalBranches and converted
// from/to that list representation.

@JsonSerialize(converter = ConditionMap.SerializationConverter.class)
public class ConditionMap extends LinkedHashMap<IOutVal, String> {
    private static final long serialVersionUID = 1L;

    static class SerializationConverter extends StdConverter<ConditionMap, ConditionList> {
        @Override public ConditionList convert(ConditionMap values) {
            ConditionList list = new ConditionList();
            // Branches follow the map's iteration order, which for a LinkedHashMap is insertion
            // order.
            values.forEach( (k,v)-> list.add(new ConditionalBranch(k,v)) );
            return list;
        }
    }

    static class DeserializationConverter extends StdConverter<ConditionList, ConditionMap> {
        @Override public ConditionMap convert(ConditionList values) {
            ConditionMap me = new ConditionMap();
            // Branches are put in list order. If two branches share a condition, the later route
            // wins, but the key keeps the position where it first appeared.
            values.forEach( (item)-> me.put(item.fCondition, item.fRoute));
            return me;
        }
    }

    @JsonDeserialize(converter = DeserializationConverter.class)
    static class ConditionList extends ArrayList<ConditionalBranch> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Holds one condition and route pair. The JsonCreator constructor lets Jackson build it from
     * the "condition" and "route" properties without a no-arg constructor.
     */
    static class ConditionalBranch {
        @JsonProperty("condition")
        IOutVal fCondition;
        @JsonProperty("route")
        String  fRoute;

        @JsonCreator
        ConditionalBranch(@JsonProperty("condition") IOutVal condition, @JsonProperty("route") String route) {
            fCondition = condition;
            fRoute = route;
        }
    }
}
