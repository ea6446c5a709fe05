/*
 * Turns name/value metadata JSON into a flat map from name to value. Two input layouts are
 * handled: a newer object with "type" and "value" keys whose items carry attributes, and an older
 * flat JSON object of string pairs. Items from the newer layout all go through parseNameValues,
 * which enforces the mandatory attribute and drops empty values marked omit-if-empty.
 */
package com.draritra.process_flow.operation.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.glide.util.StringUtil;
import com.draritra.process_flow.operation.JSONUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class NameValueGenerator {

    private static final String TYPE_ATTRIBUTE_KEY = "type";
    private static final String VALUE_ATTRIBUTE_KEY = "value";

    public static Map<String, String> generatePayloadValues(String nameValueMetadata) throws IOException {
        Map<String, String> nameValuePairs = new HashMap<>();
        // Binds the whole text to AdvancedNameValues; this path does not check for the old flat
        // layout.
        Optional<AdvancedNameValues> nameValueData = JSONUtil.parseJsonToType(nameValueMetadata, new TypeReference<AdvancedNameValues>() {
        });

        // When parsing yields nothing the empty map is returned instead of failing.
        if (nameValueData.isPresent()) {
            AdvancedNameValues nameValues = nameValueData.get();
            nameValuePairs = parseNameValues(nameValues.getValue());
        }

        return nameValuePairs;
    }

    public static Optional<Map<String, String>> generateNameValuePairs(String nameValueMetadata) throws IOException {
        Map<String, String> nameValuePairs = new HashMap<>();

        try {
            // Null or empty metadata gives an empty map rather than a parse error.
            if(StringUtil.nil(nameValueMetadata)) {
                return Optional.of(nameValuePairs);
            }

            JSONObject nameValues = new JSONObject(nameValueMetadata);
            // The presence of a "type" key is the only test that tells the new layout from the old
            // one.
            if (nameValues.has(TYPE_ATTRIBUTE_KEY)) { // New Name Value pairs format
                // The item array is read through the "value" key as a string and parsed a second
                // time.
                Optional<NameValueItem[]> nameValueData = JSONUtil.parseJsonToType(nameValues.getString(VALUE_ATTRIBUTE_KEY),
                    new TypeReference<NameValueItem[]>() {});

                if (nameValueData.isPresent()) {
                    nameValuePairs = parseNameValues(nameValueData.get());
                }

                return Optional.of(nameValuePairs);
            } else {
                return parseOldNameValueFormat(nameValueMetadata);
            }
        } catch (JSONException e) {
            // Wrapped so that callers handle one checked exception type for bad JSON.
            throw new IOException(e.getMessage());
        }
    }

    public static Optional<Map<String, String>> parseOldNameValueFormat(String nameValueMetadata) throws IOException {
        return Optional.ofNullable(JSONUtil.parseJsonToStringMap(nameValueMetadata));
    }

    private static Map<String, String> parseNameValues(NameValueItem[] nameValues) {
        Map<String, String> nameValuePairs = new HashMap<>();
        for (NameValueItem item : nameValues) {
            Map<String, Object> attributes = item.getAttributes();
            // Attribute values may arrive as a JSON boolean or as a string; a missing attribute
            // counts as false. For example "true" becomes true through parseBoolean.
            Object mandatoryObj = attributes.getOrDefault(AdvancedNameValues.MANDATORY, false);
            boolean mandatory = mandatoryObj instanceof String ? Boolean.parseBoolean((String) mandatoryObj) : (Boolean) mandatoryObj;
            // A mandatory item with a null or empty value stops the whole build with the item's
            // name in the message.
            if (mandatory && StringUtil.nil(item.getValue())) {
                throw new RuntimeException("Mandatory field \"" + item.getName() + "\" was empty");
            }
            Object omitIfEmptyObj = attributes.getOrDefault(AdvancedNameValues.OMIT_IF_EMPTY_ATTRIBUTE, false);
            boolean omitIfEmpty = omitIfEmptyObj instanceof String ? Boolean.parseBoolean((String) omitIfEmptyObj) : (Boolean) omitIfEmptyObj;
            // Keeps the pair unless omit-if-empty is set and the value is empty: value "" with
            // omit_if_empty true is dropped, with false it is stored as "". A repeated name
            // overwrites the earlier entry.
            if (!omitIfEmpty || !StringUtil.nil(item.getValue())) {
                nameValuePairs.put(item.getName(), item.getValue());
            }
        }
        return nameValuePairs;
    }

}
