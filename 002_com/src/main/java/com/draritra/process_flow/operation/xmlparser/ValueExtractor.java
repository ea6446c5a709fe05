/*
 * Reads values out of an XML document using a schema in the JSON form SchemaGenerator emits. The
 * JSON becomes an ExtendedSchema whose nodes carry dotted paths. Its xpath references become rules
 * for a streaming XML transformer, whose output is a ComplexObject shaped by the same schema.
 * getSchemaWithValues writes the extracted values back into the schema JSON, while the public
 * parseXml returns the object itself.
 */
package com.draritra.process_flow.operation.xmlparser;

import com.glide.transform.transformer.ComplexObjectOutputStrategy;
import com.glide.transform.transformer.StreamParserState;
import com.glide.transform.transformer.Transformer;
import com.glide.transform.transformer.TransformerDefinition;
import com.glide.transform.transformer.TransformerResult;
import com.glide.transform.transformer.TransformerRuleList;
import com.glide.transform.transformer.TransformerType;
import com.glide.util.Log;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectSchemaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValueExtractor {

	/**
	 * Mutates and returns the given JSON, removing old previewValue entries first so previews from
	 * an earlier run do not survive. If the schema has no usable xpaths or the XML yields no row,
	 * the error is logged and the JSON comes back without preview values; other failures
	 * propagate.
	 */
	public static JSONObject getSchemaWithValues(JSONObject schemaAsJSONObject, String xmlAsString) throws Exception {

		removePreviewValuesFromJSONObject(schemaAsJSONObject);
		ExtendedSchema schema = convertJSONObjectToExtendedSchema(schemaAsJSONObject);
		try {
			ComplexObject co = parseXml(schema, xmlAsString);

			if (co == null) {
				throw new XmlParserException("Unable to parse XML with the given schema");
			}

			ExtendedSchema schemaWithValuesInjected = ExtendedSchema.injectValuesIntoSchema(schema, co);
			ExtendedSchema.injectValuesIntoJSONObjectFromSchema(schemaAsJSONObject, schemaWithValuesInjected);
		} catch (XmlParserNoValueFoundException e) {
			Log.error(e.getMessage());
		} catch (XmlParserInvalidSchemaException e) {
			Log.error(e.getMessage());
		}
		return schemaAsJSONObject;
	}

	/**
	 * The transformer's object holds the schema's top node under that node's name, and this
	 * unwraps and returns the inner ComplexObject. Schema text that is not valid JSON throws
	 * JSONException.
	 */
	public static ComplexObject parseXml(String schemaAsString, String xmlAsString)
			throws Exception {
		JSONObject schemaAsJSONObject = new JSONObject(schemaAsString);
		ExtendedSchema schema = convertJSONObjectToExtendedSchema(schemaAsJSONObject);

		ComplexObject co = parseXml(schema, xmlAsString);

		if (co == null) {
			throw new XmlParserException("Unable to parse XML with the given schema");
		}

		String childName = schema.getName();
		ComplexObject child = (ComplexObject) co.getValue(childName).getValue();
		return child;
	}

	/**
	 * At least one xpath reference is required, and the rule list must be built before the
	 * definition that uses it. Throws unless the stream parser consumed the whole input and a row
	 * is ready; both callers treat a null object as failure.
	 */
	static ComplexObject parseXml(ExtendedSchema schema, String xmlAsString)
			throws Exception {

		List<XpathReference> xpathReferences = ExtendedSchema.getXpathReferences(schema);
		if (xpathReferences.isEmpty()) {
			throw new XmlParserInvalidSchemaException(
					"Schema contains an unknown element type, or no XPaths are specified.");
		}

		RuleBuilderWrapper ruleBuilderWrapper = new RuleBuilderWrapper(
				TransformerRuleList.Builder.create(TransformerType.XML));
		ruleBuilderWrapper = RuleBuilderWrapper.buildTransformerRules(xpathReferences, ruleBuilderWrapper);

		TransformerRuleList transformerRuleList = ruleBuilderWrapper.getBuilder().build();

		ComplexObjectSchemaType complexObjectSchemaType = ExtendedSchema.convertToComplexObjectSchemaType(schema);

		String recordPath = null;
		TransformerDefinition transformerDefinition = TransformerDefinition.createDefinition(transformerRuleList,
				recordPath, new ComplexObjectOutputStrategy(complexObjectSchemaType));
		Transformer transformer = Transformer.getInstance(transformerDefinition, xmlAsString);

		LoggingTimer loggingTimer = LoggingTimer.start("Transformer");
		TransformerResult transformerResult = transformer.transform();
		loggingTimer.stop();

		// Check that the Stream Parser transformed the entire object
		if (StreamParserState.STREAM_PARSER_WHOLE != transformerResult.getStreamState()) {
			throw new XmlParserException("Parser is in an unexpected state");
		}

		// Check that the Core transformation produced a ready object
		if (!transformerResult.isRowReady()) {
			throw new XmlParserNoValueFoundException("Core Transformation did not produce any result");
		}

		ComplexObject co = (ComplexObject) transformerResult.getObject();
		return co;
	}

	/**
	 * Every node must have a children array, or getJSONArray throws JSONException.
	 */
	static void removePreviewValuesFromJSONObject(JSONObject schemaAsJSONObject) throws JSONException {

		if (schemaAsJSONObject.has(XmlParserConstants.PREVIEW_VALUE)) {
			schemaAsJSONObject.remove(XmlParserConstants.PREVIEW_VALUE);
		}

		JSONArray childrenAsJSONArray = schemaAsJSONObject.getJSONArray(XmlParserConstants.CHILDREN);
		for (int i = 0; i < childrenAsJSONArray.length(); i++) {
			JSONObject childAsJSONObject = childrenAsJSONArray.getJSONObject(i);
			removePreviewValuesFromJSONObject(childAsJSONObject);
		}
	}

	/**
	 * "/a/b/c" gives "/a/b"; the xpath must contain a slash, since with none lastIndexOf gives -1
	 * and substring throws.
	 */
	static String dropLastSegment(String xpath) {
		int iLastSlash = xpath.lastIndexOf(XmlParserConstants.SLASH);
		return xpath.substring(0, iLastSlash);
	}

	public static ExtendedSchema convertJSONObjectToExtendedSchema(JSONObject schemaAsJSONObject)
			throws JSONException {
		ExtendedSchema schema = convertJSONObjectToExtendedSchema(schemaAsJSONObject, XmlParserConstants.EMPTY_STRING,
				null);
		return schema;
	}

	/**
	 * Builds a dotted path from names, appending [*] after array types, with no dot before the top
	 * name. Example: root object "root" holding array_of_b (array.string), which holds b, gives
	 * "root", "root.array_of_b[*]" and "root.array_of_b[*].b". Missing name, type or xpath default
	 * to empty; a missing children array throws.
	 */
	static ExtendedSchema convertJSONObjectToExtendedSchema(JSONObject schemaAsJSONObject, String parentPath,
			String parentType)
			throws JSONException {

		String name = schemaAsJSONObject.optString(XmlParserConstants.NAME, XmlParserConstants.EMPTY_STRING);
		String type = schemaAsJSONObject.optString(XmlParserConstants.TYPE, XmlParserConstants.EMPTY_STRING);
		String xpath = schemaAsJSONObject.optString(XmlParserConstants.XPATH, XmlParserConstants.EMPTY_STRING);
		JSONArray childrenAsJSONArray = schemaAsJSONObject.getJSONArray(XmlParserConstants.CHILDREN);

		String separator = XmlParserConstants.EMPTY_STRING;
		if (parentPath != null && !parentPath.equals(XmlParserConstants.EMPTY_STRING)) {
			separator += XmlParserConstants.DOT;
		}
		String arraySuffix = XmlParserConstants.EMPTY_STRING;
		if (type.startsWith(XmlParserConstants.ARRAY_DOT)) {
			arraySuffix += "[*]";
		}

		String path = Tools.concat(parentPath, separator, name, arraySuffix);

		List<ExtendedSchema> children = new ArrayList<>();
		for (int i = 0; i < childrenAsJSONArray.length(); i++) {
			JSONObject childAsJSONObject = childrenAsJSONArray.getJSONObject(i);
			ExtendedSchema child = convertJSONObjectToExtendedSchema(childAsJSONObject, path, type);
			children.add(child);
		}

		ExtendedSchema result = new ExtendedSchema(name, type, xpath, path, null, children);
		return result;
	}

}
