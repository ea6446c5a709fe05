// Part of the stand-in for the platform's transformer (com.glide.transform.transformer): splits a
// JSON document into records with Jackson's streaming parser.
package com.glide.transform.transformer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.glide.transform.ConverterResult;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Record path {@code $.a.b}, {@code $.*}, {@code $.a[0].b}, {@code $['x y']}: an array there gives
 * one record per element, a path ending in {@code *} one per child, anything else one record; each
 * record is the value's compact JSON text. Out-of-band rules are simple paths; scalars come as
 * String, Number, Boolean or null, structures as JSON text. Values that hold no record and no
 * out-of-band value are skipped unread; a value that is a record (or out-of-band structure) is read
 * as a tree.
 */
final class JsonRecordReader implements RecordReader {

    private static final Object WILDCARD = new Object();
    private static final ObjectMapper MAPPER = new ObjectMapper(
            new JsonFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE));

    private final Reader fSource;
    private final String fRecordPathText;
    private final List<TransformerRule> fOutOfBandRules;
    private JsonParser fParser;
    private List<Object> fRecordPath;
    private Map<String, List<Object>> fOutOfBandPaths;
    private final List<Frame> fFrames = new ArrayList<>();
    private final Deque<String> fRecords = new ArrayDeque<>();
    private final Map<String, ConverterResult> fOutOfBand = new LinkedHashMap<>();

    /** One open container: the step of the child being read, and whether its elements are records. */
    private static final class Frame {
        private final boolean fArray;
        private final boolean fRecordArray;
        private int fIndex = -1;
        private String fName;

        private Frame(boolean array, boolean recordArray) {
            fArray = array;
            fRecordArray = recordArray;
        }

        private Object step() {
            return fArray ? Integer.valueOf(fIndex) : fName;
        }
    }

    private enum Match {
        NONE,
        RECORD,
        RECORD_ARRAY
    }

    JsonRecordReader(Reader source, String recordPath, List<TransformerRule> outOfBandRules) {
        fSource = source;
        fRecordPathText = recordPath == null ? "$" : recordPath;
        fOutOfBandRules = outOfBandRules;
    }

    @Override
    public TransformerResult read() {
        try {
            if (fParser == null) {
                fRecordPath = parsePath(fRecordPathText);
                fOutOfBandPaths = new LinkedHashMap<>();
                for (TransformerRule rule : fOutOfBandRules) {
                    fOutOfBandPaths.put(rule.getName(), parsePath(rule.getExpression()));
                }
                fParser = MAPPER.getFactory().createParser(fSource);
            }
            while (fRecords.isEmpty()) {
                JsonToken token = fParser.nextToken();
                if (token == null) {
                    return fOutOfBand.isEmpty() ? null : result(null);
                }
                readToken(token);
            }
            return result(fRecords.poll());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the JSON document: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws IOException {
        if (fParser != null) {
            fParser.close();
        }
    }

    private void readToken(JsonToken token) throws IOException {
        Frame parent = fFrames.isEmpty() ? null : fFrames.get(fFrames.size() - 1);
        if (token == JsonToken.FIELD_NAME) {
            parent.fName = fParser.getCurrentName();
            return;
        }
        if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
            fFrames.remove(fFrames.size() - 1);
            return;
        }
        if (parent != null && parent.fArray) {
            parent.fIndex++;
        }
        List<Object> path = new ArrayList<>();
        for (Frame frame : fFrames) {
            path.add(frame.step());
        }
        boolean inRecordArray = parent != null && parent.fRecordArray;
        Match match = match(path, inRecordArray, token == JsonToken.START_ARRAY);
        if (!token.isStructStart() || match == Match.RECORD || fOutOfBandPaths.containsValue(path)) {
            visit(MAPPER.readTree(fParser), path, inRecordArray, false);
        } else if (match == Match.RECORD_ARRAY || mayHold(path)) {
            fFrames.add(new Frame(token == JsonToken.START_ARRAY, match == Match.RECORD_ARRAY));
        } else {
            fParser.skipChildren();
        }
    }

    /** Collects the records and out-of-band values in a value read as a tree. */
    private void visit(JsonNode node, List<Object> path, boolean inRecordArray, boolean inRecord) throws IOException {
        for (Map.Entry<String, List<Object>> rule : fOutOfBandPaths.entrySet()) {
            if (rule.getValue().equals(path)) {
                fOutOfBand.put(rule.getKey(), new ConverterResult(valueOf(node)));
            }
        }
        Match match = inRecord ? Match.NONE : match(path, inRecordArray, node.isArray());
        if (match == Match.RECORD) {
            fRecords.add(MAPPER.writeValueAsString(node));
        }
        boolean childrenInRecord = inRecord || match == Match.RECORD;
        if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                visit(node.get(i), append(path, Integer.valueOf(i)), match == Match.RECORD_ARRAY, childrenInRecord);
            }
        } else if (node.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> field = it.next();
                visit(field.getValue(), append(path, field.getKey()), false, childrenInRecord);
            }
        }
    }

    private Match match(List<Object> path, boolean inRecordArray, boolean array) {
        if (inRecordArray) {
            return Match.RECORD;
        }
        if (fRecordPath.size() != path.size() || !stepsMatch(fRecordPath, path)) {
            return Match.NONE;
        }
        boolean endsWithWildcard = !path.isEmpty() && fRecordPath.get(path.size() - 1) == WILDCARD;
        return array && !endsWithWildcard ? Match.RECORD_ARRAY : Match.RECORD;
    }

    /** Whether a record or an out-of-band value may lie below the container at {@code path}. */
    private boolean mayHold(List<Object> path) {
        if (fRecordPath.size() > path.size() && stepsMatch(fRecordPath, path)) {
            return true;
        }
        for (List<Object> rulePath : fOutOfBandPaths.values()) {
            if (rulePath.size() > path.size() && rulePath.subList(0, path.size()).equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Whether each step of {@code path} matches the pattern's step at that position. */
    private static boolean stepsMatch(List<Object> pattern, List<Object> path) {
        for (int i = 0; i < path.size(); i++) {
            Object step = pattern.get(i);
            if (step != WILDCARD && !step.equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(JsonNode node) throws IOException {
        if (node.isNull()) {
            return null;
        } else if (node.isTextual()) {
            return node.textValue();
        } else if (node.isNumber()) {
            return node.numberValue();
        } else if (node.isBoolean()) {
            return Boolean.valueOf(node.booleanValue());
        }
        return MAPPER.writeValueAsString(node);
    }

    private TransformerResult result(String record) {
        Map<String, ConverterResult> outOfBand = new LinkedHashMap<>(fOutOfBand);
        fOutOfBand.clear();
        return TransformerResult.record(record, outOfBand);
    }

    private static List<Object> append(List<Object> path, Object step) {
        List<Object> result = new ArrayList<>(path);
        result.add(step);
        return result;
    }

    /**
     * Parses {@code $}, then {@code .name}, {@code .*}, {@code [n]}, {@code [*]}, {@code ['name']} or
     * {@code ["name"]} steps.
     */
    static List<Object> parsePath(String path) {
        if (path == null || !path.startsWith("$")) {
            throw new IllegalArgumentException("JSON path must start with $: " + path);
        }
        List<Object> steps = new ArrayList<>();
        int i = 1;
        while (i < path.length()) {
            char c = path.charAt(i);
            if (c == '.') {
                int end = i + 1;
                while (end < path.length() && path.charAt(end) != '.' && path.charAt(end) != '[') {
                    end++;
                }
                String name = path.substring(i + 1, end);
                if (name.isEmpty()) {
                    throw new IllegalArgumentException("Empty name in JSON path: " + path);
                }
                steps.add("*".equals(name) ? WILDCARD : name);
                i = end;
            } else if (c == '[' && i + 1 < path.length()) {
                char quote = path.charAt(i + 1);
                int close;
                if (quote == '\'' || quote == '"') {
                    int endQuote = path.indexOf(quote, i + 2);
                    if (endQuote < 0) {
                        throw new IllegalArgumentException("Unclosed quote in JSON path: " + path);
                    }
                    steps.add(path.substring(i + 2, endQuote));
                    close = endQuote + 1;
                } else {
                    close = path.indexOf(']', i);
                    if (close < 0) {
                        throw new IllegalArgumentException("Unclosed [ in JSON path: " + path);
                    }
                    String index = path.substring(i + 1, close).trim();
                    steps.add("*".equals(index) ? WILDCARD : Integer.valueOf(index));
                }
                if (close >= path.length() || path.charAt(close) != ']') {
                    throw new IllegalArgumentException("Missing ] in JSON path: " + path);
                }
                i = close + 1;
            } else {
                throw new IllegalArgumentException("Unexpected '" + c + "' in JSON path: " + path);
            }
        }
        return steps;
    }
}
