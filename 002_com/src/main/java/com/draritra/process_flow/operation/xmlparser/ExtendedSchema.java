package com.draritra.process_flow.operation.xmlparser;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectNamespace;
import com.draritra.cobject.ComplexObjectSchema;
import com.draritra.cobject.ComplexObjectSchemaType;
import com.draritra.cobject.IComplexValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is similar to the Schema class. However it was integrated with
 * additional information in order to help with finding the XPath references.
 *
 */
class ExtendedSchema {

    private final String fName;
    private final String fType;
    private final String fXpath;
    private final String fPath;
    private final String fPreviewValue;
    private final List<ExtendedSchema> fChildren;

    /**
     * The children list is kept as given. It must not be null, because toString and every
     * traversal iterate over it.
     */
    public ExtendedSchema(String name, String type, String xpath, String path, String previewValue,
            List<ExtendedSchema> children) {
        fName = name;
        fType = type;
        fXpath = xpath;
        fPath = path;
        fPreviewValue = previewValue;

        fChildren = children;
    }

    public String getName() {
        return fName;
    }

    public String getType() {
        return fType;
    }

    public String getXpath() {
        return fXpath;
    }

    public List<ExtendedSchema> getChildren() {
        return fChildren;
    }

    public String getPath() {
        return fPath;
    }

    public String getPreviewValue() {
        return fPreviewValue;
    }

    @Override
    public String toString() {
        // Recursive debug form, for example
        // {name:a,type:string,xpath:/a,path:a,previewValue:null,children:[]}.
        StringBuffer childrenAsStringBuffer = new StringBuffer();
        childrenAsStringBuffer.append("[");
        for (int i = 0; i < fChildren.size(); i++) {
            ExtendedSchema child = fChildren.get(i);
            String suffix = i < fChildren.size() - 1 ? "," : "";
            childrenAsStringBuffer.append(child.toString() + suffix);
        }
        childrenAsStringBuffer.append("]");

        StringBuffer result = new StringBuffer();
        result.append("{");
        result.append("name:" + fName);
        result.append(",type:" + fType);
        result.append(",xpath:" + fXpath);
        result.append(",path:" + fPath);
        result.append(",previewValue:" + fPreviewValue);
        result.append(",children:" + childrenAsStringBuffer);
        result.append("}");

        return result.toString();
    }

    /**
     * Takes an {@link ExtendedSchema}, auto-generates the field paths and
     * builds a schema for a {@link ComplexObjectSchema} with the
     * ComplexObjectSchema.SchemaBuilder API.
     */
    public static ComplexObjectSchemaType convertToComplexObjectSchemaType(ExtendedSchema schema) {
        DebugPrinter debugPrinter = new DebugPrinter();

        List<String> paths = getLeafPaths(schema);

        // Random names with hyphens removed give each conversion its own namespace and type name,
        // so repeated calls do not reuse a type.
        String namespace = "namespace_" + UUID.randomUUID().toString().replace("-", "");
        String typename = "typename_" + UUID.randomUUID().toString().replace("-", "");

        ComplexObjectSchema.SchemaBuilder schemaBuilder = ComplexObjectSchema.create().withNamespace(namespace)
                .withTypeName(typename);

        try {
            for (String path : paths) {
                // Every leaf path is added as STRING, whatever its own type.
                schemaBuilder.addField(path, ComplexObjectNamespace.STRING);

                debugPrinter.print(String.format("\n.addField(\"%s\", STRING)", path));
            }
        } finally {
            // Flushed in finally, so the debug text is logged even when addField throws.
            debugPrinter.flush();
        }

        // return the schema
        return schemaBuilder.build().getType();
    }

    /**
     * Retrieve all the leaf paths on a schema. These leaf paths have complex
     * object representation.
     */
    public static List<String> getLeafPaths(ExtendedSchema schema) {
        // Paths come in pre-order: a node's path comes before its children's paths, and those come
        // before its later siblings' paths.
        List<String> leafPaths = new ArrayList<>();
        collectLeafPaths(schema, leafPaths);
        return leafPaths;
    }

    /**
     * This method will recursively traverse the tree and find any
     * {@link ExtendedSchema} objects that are neither of an object nor of an
     * array type (leaf nodes). The paths on those leaf nodes will be in a
     * format that complex object supports.
     */
    public static void collectLeafPaths(ExtendedSchema schema, List<String> paths) {
        // If the type is a non-leaf node, then do not collect the path
        if (schema.getType().startsWith("array.") || schema.getType().equals("object") == true) {
            // Nothing to collect
        } else {
            // schema is a leaf node, so collect it's path
            paths.add(schema.getPath());
        }

        // Children are visited even below leaf nodes, so a leaf's children are still collected.
        for (ExtendedSchema child : schema.getChildren()) {
            collectLeafPaths(child, paths);
        }
    }

    /**
     * Retrieve all the xpath references on a schema. XPath references will
     * represent elements, object nodes and node sets. These xpath references
     * will be used to generate the transformer rules for a schema to be parsed
     * out for the XML document.
     */
    public static List<XpathReference> getXpathReferences(ExtendedSchema schema) {
        List<XpathReference> xpathReferences = new ArrayList<>();
        // The root gets parent type "", so it is never treated as sitting inside an array.
        collectXpathReferences(schema, xpathReferences, "");
        return xpathReferences;
    }

    /**
     * This method will recursively traverse the tree and collect the xpath
     * references. These xpath references will be used to generate the
     * transformer rules for a schema to be parsed out for the the XML document.
     *
     * String nodes with an empty XPath are left out of the resulting list of
     * xpath references.
     */
    public static void collectXpathReferences(ExtendedSchema schema, List<XpathReference> xpathReferences,
            String parentType) {
        String xpath = schema.getXpath();
        String path = schema.getPath();
        String type = schema.getType();

        // Arrays and objects always become references. Strings become references only with a
        // non-empty xpath, and other types are skipped. Children are visited in every case.
        if (type.startsWith("array.") || type.equals("object") == true
                || (type.equals("string") == true && xpath.equals("") == false)) {

            xpathReferences.add(new XpathReference(xpath, path, type, parentType));
        }

        for (ExtendedSchema child : schema.getChildren()) {
            // The child gets this node's type as parentType. buildTransformerRules uses it to skip
            // objects directly inside "array.object".
            collectXpathReferences(child, xpathReferences, type);
        }
    }

    /**
     * This handy function will provided the
     * {@link com.draritra.cobject.ComplexObject} and
     * {@link com.draritra.process_flow.operation.xmlparser.ExtendedSchema} object
     * where we would recursively inject the value in the complex object back
     * into a new {@link ExtendedSchema} object.
     **/
    public static ExtendedSchema injectValuesIntoSchema(ExtendedSchema schema, ComplexObject co) throws JSONException {
        // The children will have to first be processed before the parents to
        // ensure they are attached properly. The current ExtendedSchema object
        // is immutable.
        List<ExtendedSchema> processedChildren = new ArrayList<>();
        // ExtendedSchema has no setters, so the children are rebuilt first and handed to the new
        // parent.
        for (ExtendedSchema child : schema.getChildren()) {
            ExtendedSchema processedChild = injectValuesIntoSchema(child, co);
            processedChildren.add(processedChild);
        }

        // Extract the value only if we are a leaf node
        String type = schema.getType();
        // Any type starting with "object" counts as non-leaf here.
        if (type.startsWith("object") || type.startsWith("array.")) {
            // We are not a leaf node, so value should be null
            return new ExtendedSchema(schema.getName(), schema.getType(), schema.getXpath(), schema.getPath(), null,
                    processedChildren);
        } else {
            // We are a leaf node, so return the value
            String path = schema.getPath();

            // substitute the first index for "[*]" so the value can be
            // extracted using the co.getValue() syntax
            String actualPath = path.replace("[*]", "[0]");

            // Simplify the value
            IComplexValue value = co.getValue(actualPath);
            // Every "[*]" is replaced with "[0]", so the preview comes from the first element of
            // each array. For example, "a[*].b[*].c" is read as "a[0].b[0].c".
            if (value.isNull()) {
                return new ExtendedSchema(schema.getName(), schema.getType(), schema.getXpath(), schema.getPath(), null,
                        processedChildren);
            }

            String valueAsString = value.asString();
            return new ExtendedSchema(schema.getName(), schema.getType(), schema.getXpath(), schema.getPath(),
                    valueAsString, processedChildren);
        }

    }

    /**
     * Walks the JSON and the schema in parallel by index. The JSON must have a "children" array,
     * otherwise a JSONException is thrown. The schema needs at least as many children as that
     * array. A null preview leaves any existing "previewValue" untouched.
     */
    public static void injectValuesIntoJSONObjectFromSchema(JSONObject schemaAsJSONObject, ExtendedSchema schema)
            throws JSONException {
        String value = schema.getPreviewValue();
        if (value != null) {
            schemaAsJSONObject.put("previewValue", value);
        }

        // lookup children for the value
        JSONArray childrenAsJSONArray = schemaAsJSONObject.getJSONArray("children");

        List<ExtendedSchema> children = schema.getChildren();
        for (int i = 0; i < childrenAsJSONArray.length(); i++) {
            JSONObject childAsJSONObject = childrenAsJSONArray.getJSONObject(i);
            ExtendedSchema child = children.get(i);

            injectValuesIntoJSONObjectFromSchema(childAsJSONObject, child);
        }
    }
}
