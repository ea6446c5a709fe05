/*
 * Infers a JSON type schema from a sample XML string. The string is parsed into a DOM with DOCTYPE
 * declarations rejected, then passed through a fixed chain of stages. First each element gets a
 * Schema node, then same-named siblings are merged into one node flagged as repeating. Next,
 * leaves are typed as string and parents as object, with repeating children wrapped in array
 * nodes; array nodes then get their xpaths adjusted, and the tree is wrapped in a root object when
 * needed. The result is serialized as nested name/type/xpath/children JSON, the form
 * ValueExtractor reads back.
 */
package com.draritra.process_flow.operation.xmlparser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class SchemaGenerator {

	/**
	 * Matched as a substring of the SAX error message to recognise a rejected DOCTYPE, and reused
	 * as the message of the XmlParserException thrown in that case.
	 */
	private static final String DOCTYPE_IS_DISALLOWED = "DOCTYPE is disallowed";

	/**
	 * Runs the same pipeline as the JSONObject overload but returns text: with prettyPrint the
	 * JSON is indented by 2 spaces, otherwise it is written on one line.
	 */
	public static String generateSchemaFromString(String xmlAsString, boolean prettyPrint) throws Exception {
		Document xmlAsDoc = getDocument(xmlAsString);
		return generateSchemaFromDoc(xmlAsDoc, prettyPrint);
	}

	public static JSONObject generateSchemaFromString(String xmlAsString) throws Exception {
		LoggingTimer loggingTimer = LoggingTimer.start("GenerateSchemaFromString");
		Document xmlAsDoc = getDocument(xmlAsString);
		JSONObject schema = generateSchemaFromDoc(xmlAsDoc);
		loggingTimer.stop();

		return schema;
	}

	/**
	 * Any input with a DOCTYPE declaration fails at parse time because of the factory feature set
	 * below. That failure is reported as an XmlParserException with the fixed message, while every
	 * other SAX error, such as malformed markup, is rethrown unchanged.
	 */
	static Document getDocument(String xmlAsString) throws Exception {

		InputSource xmlAsInputSource = new InputSource(new StringReader(xmlAsString));

		// take measure to prevent external entities from being parsed
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = null;
		try {
			document = builder.parse(xmlAsInputSource);
		} catch (SAXException e) {
			String message = e.getMessage();
			// A SAXException without a message skips this test and is rethrown as is.
			if (message != null && message.contains(DOCTYPE_IS_DISALLOWED)) {
				throw new XmlParserException(DOCTYPE_IS_DISALLOWED);
			}
			throw e;
		}
		return document;
	}

	static String generateSchemaFromDoc(Document xmlAsDoc, boolean prettyPrint)
			throws XmlParserException, JSONException {
		JSONObject schemaAsJson = generateSchemaFromDoc(xmlAsDoc);
		String schemaAsStringifiedJson = schemaAsJson.toString(prettyPrint ? 2 : 0);
		return schemaAsStringifiedJson;
	}

	/**
	 * The stage order matters: identifyTypes relies on the repeating flags set by merge.
	 * updateArrayXpaths only sees array types after identifyTypes created them, and
	 * addRootIfNecessary inspects the type of the final top node.
	 */
	static JSONObject generateSchemaFromDoc(Document xmlAsDoc) throws XmlParserException, JSONException {
		Schema baseSchema = generateBaseSchema(xmlAsDoc.getDocumentElement(), XmlParserConstants.EMPTY_STRING);
		Schema mergedSchema = merge(baseSchema);
		Schema schemaWithTypes = identifyTypes(mergedSchema);
		Schema finalSchema = updateArrayXpaths(schemaWithTypes);
		Schema finalSchemaWithObjectRoot = addRootIfNecessary(finalSchema);
		JSONObject schemaAsJson = convertSchemaToJSONObject(finalSchemaWithObjectRoot);
		return schemaAsJson;
	}

	/**
	 * Recurses over element children only, so text, comments and attributes never appear in the
	 * schema. An element with any element child becomes an object even if it also holds text, and
	 * one without becomes a string leaf. newPath is built from the raw node name, so namespace
	 * prefixes stay in xpaths while Schema names drop them.
	 */
	static Schema generateBaseSchema(Node node, String path) {
		String newPath = Tools.concat(path, XmlParserConstants.SLASH, node.getNodeName());

		List<Node> childNodes = new ArrayList<>();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				childNodes.add(childNode);
			}
		}

		if (childNodes.isEmpty()) {
			return new Schema(stripNamespacePrefix(node.getNodeName()), XmlParserConstants.STRING, false, newPath,
					new ArrayList<>());
		}

		List<Schema> children = new ArrayList<>();
		for (int iChild = 0; iChild < childNodes.size(); iChild++) {
			Schema child = generateBaseSchema(childNodes.get(iChild), newPath);
			children.add(child);
		}
		return new Schema(stripNamespacePrefix(node.getNodeName()), XmlParserConstants.OBJECT, false, newPath,
				children);
	}

	/**
	 * Starts from an empty copy of the node and folds the node into it, so the result has one
	 * child per distinct child name, in first-seen order, each merged recursively. Example:
	 * <a><b>1</b><b>2</b><c/></a> gives a with children b, flagged repeating because it occurs
	 * twice, and c.
	 */
	static Schema merge(Schema node) throws XmlParserException {

		Schema target = new Schema(node.getName(), node.getType(), node.getXpath(), new ArrayList<>());
		Schema result = merge(target, node);
		return result;
	}

	/**
	 * In the shown call paths the names always agree, since recursive calls only pair nodes
	 * selected by equal name.
	 */
	static Schema merge(Schema target, Schema source) throws XmlParserException {

		if (!source.getName().equals(target.getName())) {
			throw new XmlParserException("Source name differs from target name");
		}

		List<Schema> newChildren = new ArrayList<>();
		Set<String> namesAlreadyProcessed = new HashSet<>();

		for (int iTargetChild = 0; iTargetChild < target.getChildren().size(); iTargetChild++) {
			Schema targetChild = target.getChildren().get(iTargetChild);
			String name = targetChild.getName();
			if (namesAlreadyProcessed.contains(name)) {
				continue;
			}
			namesAlreadyProcessed.add(name);

			// A name counts as repeating if it occurs at least twice among either parent's
			// children, or if any occurrence was already flagged, so a flag set in a deeper
			// earlier merge survives later ones.
			boolean isRepeating = hasRepeatingChild(source, name) || hasRepeatingChild(target, name);

			Schema newTargetChild = new Schema(targetChild.getName(), targetChild.getType(), targetChild.getXpath(),
					new ArrayList<>());

			// Starting at the first occurrence is enough because earlier indices hold other names;
			// every same-named target child, the first included, is folded in.
			for (int jTargetChild = iTargetChild; jTargetChild < target.getChildren().size(); jTargetChild++) {
				Schema targetChild2 = target.getChildren().get(jTargetChild);
				String name2 = targetChild2.getName();
				if (name.equals(name2)) {
					newTargetChild = merge(newTargetChild, targetChild2);
				}
			}

			// Same-named source children are folded in after the target's, so all their
			// grandchildren end up under one merged node.
			for (int iSourceChild = 0; iSourceChild < source.getChildren().size(); iSourceChild++) {
				Schema sourceChild = source.getChildren().get(iSourceChild);
				String name2 = sourceChild.getName();
				if (name.equals(name2)) {
					newTargetChild = merge(newTargetChild, sourceChild);
				}
			}

			// The merged child's type and xpath come from its first occurrence.
			newChildren.add(isRepeating ? newTargetChild.labeledAsRepeatingElement() : newTargetChild);
		}

		// The second pass adds names found only in source; repetition is judged from source alone
		// because target has no child of that name.
		for (int iSourceChild = 0; iSourceChild < source.getChildren().size(); iSourceChild++) {
			Schema sourceChild = source.getChildren().get(iSourceChild);
			String name = sourceChild.getName();
			if (namesAlreadyProcessed.contains(name)) {
				continue;
			}
			namesAlreadyProcessed.add(name);

			boolean isRepeating = hasRepeatingChild(source, name);

			Schema newTargetChild = new Schema(sourceChild.getName(), sourceChild.getType(), sourceChild.getXpath(),
					new ArrayList<>());

			for (int jSourceChild = iSourceChild; jSourceChild < source.getChildren().size(); jSourceChild++) {
				Schema sourceChild2 = source.getChildren().get(jSourceChild);
				String name2 = sourceChild2.getName();
				if (name.equals(name2)) {
					newTargetChild = merge(newTargetChild, sourceChild2);
				}
			}

			newChildren.add(isRepeating ? newTargetChild.labeledAsRepeatingElement() : newTargetChild);
		}

		Schema resultOfMerge = new Schema(target.getName(), target.getType(), target.getXpath(), newChildren);
		return resultOfMerge;
	}

	/**
	 * Returns true at the first flagged match or at the second match; zero matches, or a single
	 * unflagged one, give false.
	 */
	static boolean hasRepeatingChild(Schema node, String name) {
		int count = 0;
		for (Schema child : node.getChildren()) {
			if (child.getName().equals(name)) {
				if (child.isRepeatingElement()) {
					return true;
				}
				if (++count == 2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Types are rebuilt bottom-up: no children gives string, otherwise object, and the node keeps
	 * its own repeating flag. Children are typed first, so a repeating child that has children is
	 * wrapped as array.object. Example: a repeating string child b becomes array_of_b of type
	 * array.string, holding b.
	 */
	static Schema identifyTypes(Schema node) {

		List<Schema> processedChildren = node.getChildren().stream()
				.map(c -> SchemaGenerator.identifyTypes(c)).collect(Collectors.toList());

		int nChildren = processedChildren.size();

		if (nChildren == 0) {
			return new Schema(node.getName(), XmlParserConstants.STRING, node.isRepeatingElement(), node.getXpath(),
					processedChildren);
		}

		// repeating children are wrapped in a synthetic array node, so the contracted
		// form of the type names (array.string, array.object) can be used

		if (nChildren == 1) {
			Schema child = processedChildren.get(0);
			// If child is a repeating node add a synthetic array node
			if (child.isRepeatingElement()) {
				Schema syntheticArray = createSyntheticArrayNode(child);

				List<Schema> newChildren = Arrays.asList(syntheticArray);
				return new Schema(node.getName(), XmlParserConstants.OBJECT, node.isRepeatingElement(), node.getXpath(),
						newChildren);
			} else {
				return new Schema(node.getName(), XmlParserConstants.OBJECT, node.isRepeatingElement(), node.getXpath(),
						processedChildren);
			}
		}

		List<Schema> finalChildren = new ArrayList<>();
		for (Schema child : processedChildren) {
			// If child is a repeating node, create a synthetic array and make that the
			// child
			if (child.isRepeatingElement()) {
				Schema syntheticArray = createSyntheticArrayNode(child);
				finalChildren.add(syntheticArray);
			} else {
				finalChildren.add(child);
			}
		}

		return new Schema(node.getName(), XmlParserConstants.OBJECT, node.isRepeatingElement(), node.getXpath(),
				finalChildren);
	}

	/**
	 * The wrapper shares the wrapped child's xpath, is not itself flagged repeating, and holds
	 * that child as its only element.
	 */
	private static Schema createSyntheticArrayNode(Schema child) {
		List<Schema> childrenOfSyntheticArray = Arrays.asList(child);
		String nameOfSyntheticArray = XmlParserConstants.SYNTHETIC_ARRAY_PREFIX + child.getName();
		String typeOfSyntheticArray = getArrayTypeName(child.getType());
		Schema syntheticArray = new Schema(nameOfSyntheticArray, typeOfSyntheticArray, false, child.getXpath(),
				childrenOfSyntheticArray);
		return syntheticArray;
	}

	/**
	 * "string" gives "array.string" and "object" gives "array.object"; a type already starting
	 * with "array." collapses to "array.object" rather than gaining a second prefix.
	 */
	static String getArrayTypeName(String childType) {
		if (childType.startsWith(XmlParserConstants.ARRAY_DOT)) {
			return XmlParserConstants.ARRAY_DOT_OBJECT;
		} else {
			return XmlParserConstants.ARRAY_DOT + childType;
		}
	}

	/**
	 * An array node takes its first child's xpath, so every array type needs at least one child or
	 * get(0) throws. For wrappers from createSyntheticArrayNode this is the wrapped element's
	 * xpath; all other nodes keep their own.
	 */
	static Schema updateArrayXpaths(Schema node) {

		String updatedXpath;
		if (node.getType().startsWith(XmlParserConstants.ARRAY_DOT)) {
			updatedXpath = node.getChildren().get(0).getXpath();
		} else {
			updatedXpath = node.getXpath();
		}

		List<Schema> updatedChildren = new ArrayList<>();
		for (Schema child : node.getChildren()) {
			Schema updatedChild = updateArrayXpaths(child);
			updatedChildren.add(updatedChild);
		}

		Schema updatedNode = new Schema(node.getName(), node.getType(), updatedXpath, updatedChildren);

		return updatedNode;
	}

	/**
	 * After identifyTypes the top node is always a string or an object, so a root is added only
	 * when the document element has no element children. For example, <a>hi</a> becomes a root
	 * object with the string child a and an empty xpath.
	 */
	static Schema addRootIfNecessary(Schema schema) {
		if (schema.getType().equals(XmlParserConstants.OBJECT)) {
			return schema;
		}

		// generate a "root" node to attach the schema to
		List<Schema> childrenForSchemaWithRoot = new ArrayList<>();
		childrenForSchemaWithRoot.add(schema);
		Schema schemaWithRoot = new Schema(XmlParserConstants.ROOT, XmlParserConstants.OBJECT, false,
				XmlParserConstants.EMPTY_STRING, childrenForSchemaWithRoot);

		return schemaWithRoot;
	}

	/**
	 * Keeps the part after the first colon, so "ns:item" gives "item"; a name without a colon is
	 * returned as is.
	 */
	static String stripNamespacePrefix(String name) {
		int iColon = name.indexOf(XmlParserConstants.COLON);
		if (iColon < 0) {
			return name;
		}
		return name.substring(iColon + 1);
	}

	/**
	 * Leaves get an empty children array; the repeating flag is not written, so repetition shows
	 * only through the array nodes.
	 */
	public static JSONObject convertSchemaToJSONObject(Schema schema)
			throws JSONException {
		JSONArray childrenAsJSONArray = new JSONArray();
		for (Schema child : schema.getChildren()) {
			childrenAsJSONArray.put(convertSchemaToJSONObject(child));
		}

		JSONObject result = new JSONObject();
		result.put(XmlParserConstants.NAME, schema.getName());
		result.put(XmlParserConstants.TYPE, schema.getType());
		result.put(XmlParserConstants.XPATH, schema.getXpath());
		result.put(XmlParserConstants.CHILDREN, childrenAsJSONArray);

		return result;
	}
}
