/*
 * Fills templated fields of a ComplexObject or ComplexObjectCollection from a list of reference
 * values. A field or collection type can carry a "mapped" facet whose JSON maps a field path to a
 * template string, and each {n} placeholder in that string is an index into the references list.
 * applyReferences dispatches to handleCOMapping or handleCOCollectionsMapping, which parse the
 * facet and pass each template to iterateMapping. iterateMapping either writes the substituted
 * text through the typed setters or copies whole objects and lists through handleObjectMapping and
 * handleArrayMapping. The wrapped value is changed in place and returned.
 */
package com.draritra.process_flow.val.transform;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollection;
import com.draritra.cobject.ComplexObjectCollectionType;
import com.draritra.cobject.ComplexObjectNamespace;
import com.draritra.cobject.ComplexObjectSchemaType;
import com.draritra.cobject.ComplexObjectType;
import com.draritra.cobject.IComplexObjectField;
import com.draritra.cobject.impl.NullComplexValue;
import com.draritra.process_flow.val.IOutVal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Template that fills in mappings in an IOutVal wrapping a ComplexObject or ComplexObjectCollection and returns a filled ComplexObject or ComplexObjectCollection.
 * The IOutVal wrapping the CO/COCollection should have a "mapped" facet holding the mappings as JSON.
 * 
 * Ex:
 * Complex Object template IOutVal has a mapping facet of {"fooKey": "fooValue {0}"}. Applying references of ["arg1"] will fill in the template
 * where "fooValue {0}" -> "fooValue arg1". COValTemplate essentially just uses reference objects to fill in templated values of a complex object or complex object collection
 * 
 */
public class COValTemplate implements IValTemplate<Object>
{
	@JsonProperty("valTemplate")
	private IOutVal fOutVal;
	
	/**
	 * Created in the constructor, so the Jackson creator path also gets one; it is ignored during
	 * serialization.
	 */
	@JsonIgnore
	private ObjectMapper fObjectMapper;

	/**
	 * This facet name is used both on object fields and on a collection's type.
	 */
	static String MAPPING_FACET_KEY = "mapped";

	@JsonCreator
	public COValTemplate(@JsonProperty("valTemplate") IOutVal outVal)
	{
		fOutVal = outVal;
		fObjectMapper = new ObjectMapper();
	}

	@Override
	public Object applyReferences(List<IOutVal> references)
	{
		if (fOutVal == null) 
		{
			// With no template, the first reference's value passes through unchanged, and null is
			// returned when there is none.
			return (references != null && references.size() > 0 && references.get(0).hasValue()) ? references.get(0).value() : null;
		}
		
		Object o = fOutVal.value();
		if (!(o instanceof ComplexObject) && !(o instanceof ComplexObjectCollection))
		{
			return null;
		}
		if (o instanceof ComplexObject) 
		{
			// An empty path and index -1 mean top level. At top level each field's own name is
			// used, and no "[n]" prefix is expected in mapping keys.
			return handleCOMapping((ComplexObject) o, references, "", -1);
		}
		else
		{
			return handleCOCollectionsMapping((ComplexObjectCollection) o, references);
		}
		
	}
	
	/**
	 * Walks the declared fields and applies each field's mapped templates, then recurses into
	 * object or object-list children with a dotted path. Every change is made on complexObject
	 * itself, so the returned object is the one passed in.
	 */
	private ComplexObject handleCOMapping(ComplexObject complexObject, List<IOutVal> references, String inheritedPath, int topLevelArrayIndex)
	{
		for (IComplexObjectField field : complexObject.getSchema().getDeclaredFields()) 
		{

			String path = field.getName();
			if (!StringUtils.isEmpty(inheritedPath))
			{
				// A nested call works on the inherited path rather than the declared field's own
				// name.
				path = inheritedPath;
			}
			
			Optional<String> mapped = complexObject.getField(path).getDefaultFacetAttribute(MAPPING_FACET_KEY);
			if (mapped.isPresent()) 
			{
				String json = mapped.get();
				Map<String, String> map;
				
				try
				{
					map = fObjectMapper.readValue(json, Map.class);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// If a facet's JSON cannot be parsed, that field is skipped together with its
					// children, and the walk continues with the next field.
					continue;
				}
				
				for (Map.Entry<String, String> entry : map.entrySet()) 
				{
					String key = entry.getKey();
					if (topLevelArrayIndex >= 0)
					{
						// When called for a collection element, keys must start with "[n]". For
						// example, with index 2 the key "[2].name" becomes "name" and "[0].name"
						// is skipped. A key without brackets before its first dot makes index
						// null, and parseInt then throws NumberFormatException.
						String index = StringUtils.substringBetween(StringUtils.substringBefore(entry.getKey(), "."), "[", "]");
						if (topLevelArrayIndex != Integer.parseInt(index))
						{
							continue;
						}
						
						key = StringUtils.substringAfter(entry.getKey(), ".");
					}
					
					ComplexObjectType type = complexObject.getField(key).getType();
					
					String template = entry.getValue();
					// For example, "Hi {0} and {1}" yields ["0","1"]. A template with no braces
					// returns null and is skipped.
					String[] mapping = StringUtils.substringsBetween(template, "{", "}");

					if(mapping == null) 
					{
						continue;
					}
					iterateMapping(complexObject, references, type, mapping, template, key);

				}
			}
			
			// A null iterator means the field is a leaf, which ends the loop at once.
			Iterator<IComplexObjectField> childIterator = getChildIteratorIfParent(complexObject, path);
			while (childIterator != null && childIterator.hasNext())
			{
				IComplexObjectField child = childIterator.next();
				complexObject = handleCOMapping(complexObject, references, path + "." + child.getName(), topLevelArrayIndex);
			}

		}
		
		return complexObject;
	}
	
	/**
	 * Applies the collection's own mapped facet by element index. When there is no facet but the
	 * elements are objects, each element is templated from its own fields instead.
	 */
	private ComplexObjectCollection handleCOCollectionsMapping(ComplexObjectCollection collection, List<IOutVal> references )
	{
		Optional<String> mapped = collection.getDefaultTypeFacetAttribute(MAPPING_FACET_KEY);
		if (mapped.isPresent()) 
		{
			String json = mapped.get();
			Map<String, String> map;
			
			try
			{
				map = fObjectMapper.readValue(json, Map.class);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// If the facet's JSON cannot be parsed, the collection is returned unchanged.
				return collection;
			}
			
			for (Map.Entry<String, String> entry : map.entrySet()) 
			{
				ComplexObjectType type = collection.getElementType();

				String template = entry.getValue();
				String[] mapping = StringUtils.substringsBetween(template, "{", "}");

				if(mapping == null) 
				{
					continue;
				}
				// A key such as "[1].city" targets element 1. A key without brackets is skipped.
				String index = StringUtils.substringBetween(entry.getKey(), "[", "]");
				if (index == null) 
				{
					continue;
				}
				int collectionIndex = Integer.parseInt(index);
				
				ComplexObject complexObject;
				if (type instanceof ComplexObjectSchemaType)
				{
					// find the co that is the element
					if (collection.getValue(collectionIndex) != null && collection.getValue(collectionIndex).getValue() instanceof ComplexObject)
					{
						complexObject = (ComplexObject) collection.getValue(collectionIndex).getValue();
					}
					else
					{
						// An index with no object element yet gets a new empty object of the
						// element schema, which is stored back below.
						complexObject = new ComplexObject((ComplexObjectSchemaType) collection.getElementType());
					}

					// For example, "[1].city" leaves the subpath "city" inside that element.
					String subpath = StringUtils.substringAfter(entry.getKey(), "[" + collectionIndex + "].");
					iterateMapping(complexObject, references, type, mapping, template, subpath);
					collection.setValue(collectionIndex, complexObject);
					
				}
				else
				{
					// For scalar elements, STRING replaces placeholders one by one and stores the
					// partly filled text after each step. For example, "a{0}b{1}" with references
					// x and y stores "axb{1}" and then "axby". Other element types store each raw
					// reference value, so the last placeholder wins.
					for (int i = 0, len = mapping.length; i < len; i++)
					{
						int mappingIndex = Integer.parseInt(mapping[i]);
						if (references.size() >= mappingIndex + 1)
						{
							IOutVal outVal = references.get(mappingIndex);
							if (outVal.hasValue())
							{
								if (collection.getElementType() == ComplexObjectNamespace.STRING)
								{
									template = template.replace("{" + mappingIndex + "}", outVal.displayValue());
									setComplexObjectCollectionValueWithType(collection, collectionIndex, template);
								}
								else
								{
									setComplexObjectCollectionValueWithType(collection, collectionIndex,  outVal.value());
								}
							}
						}
					}
				}

			}
		}
		else if (collection.getElementType() instanceof ComplexObjectSchemaType)
		{
			for (int i = 0; i < collection.size(); i++)
			{
				// Each element's own index limits it to mapping keys prefixed "[i]". The returned
				// object is not needed because changes happen in place.
				handleCOMapping((ComplexObject) collection.getValue(i).getValue(), references, "", i);
			}
		}
		return collection;
	}
	
	/**
	 * Resolves each placeholder against references. Missing or empty references are skipped, and a
	 * placeholder that is not a number throws NumberFormatException. Because template is
	 * reassigned, each later placeholder builds on the earlier ones; for example, "{0}-{1}" with a
	 * and b sets "a-{1}" and then "a-b".
	 */
	private void iterateMapping(ComplexObject complexObject, List<IOutVal> references, ComplexObjectType type, String[] mapping, String template, String path)
	{
		for (int i = 0, len = mapping.length; i < len; i++)
		{
			int index = Integer.parseInt(mapping[i]);
			if (references.size() > index)
			{
				IOutVal outVal = references.get(index);
				if (outVal.hasValue())
				{
					Object value;
					// STRING fields take the reference's display text, while every other type
					// takes its raw value.
					if (type == ComplexObjectNamespace.STRING)
					{
						value = outVal.displayValue();
					}
					else
					{
						value = outVal.value();
					}
					
					if (type instanceof ComplexObjectSchemaType)
					{
						if (value instanceof ComplexObject)
						{
							handleObjectMapping(complexObject, (ComplexObject) value, path);
						}
						else if (value instanceof ComplexObjectCollection && ((ComplexObjectCollection) value).getValue(index).getValue() instanceof ComplexObject)
						{
							// Here the placeholder number also selects the element. For example,
							// {1} copies element 1 of a collection reference.
							handleObjectMapping(complexObject, (ComplexObject) ((ComplexObjectCollection) value).getValue(index).getValue(), path);
						}
					}
					else if (type instanceof ComplexObjectCollectionType && value instanceof ArrayList)
					{
						handleArrayMapping(complexObject, (ArrayList) value, path);
					}
					else
					{
						template = template.replace("{" + index + "}", String.valueOf(value));
						setComplexObjectValueWithType(complexObject, path, template);
					}
				}
			}
		}
	}
	
	/**
	 * Writes list items at indexed paths. For example, path "tags" with ["a","b"] sets "tags[0]"
	 * to "a" and "tags[1]" to "b", and object items are copied field by field.
	 */
	private void handleArrayMapping(ComplexObject templatedObject, ArrayList mappedArray, String path)
	{
		if (mappedArray.size() == 0)
		{
			return;
		}
		for (int i = 0, len = mappedArray.size(); i < len; i++)
		{
			String nestedPath = path + "[" + i + "]";
			if (mappedArray.get(i) instanceof ComplexObject)
			{
				handleObjectMapping(templatedObject, (ComplexObject) mappedArray.get(i), nestedPath);
			}
			else
			{
				setComplexObjectValueWithType(templatedObject, nestedPath, mappedArray.get(i));
			}
		}
	}

	/**
	 * Copies the mapped object's fields into the template under inheritedPath. For example,
	 * inheritedPath "customer" and field "name" write "customer.name". Only fields the template
	 * also declares are written.
	 */
	private void handleObjectMapping(ComplexObject templatedObject, ComplexObject mappedObject, String inheritedPath)
	{
		if (mappedObject == null) 
		{
			return;
		}
		for (IComplexObjectField field : mappedObject.getSchema().getDeclaredFields()) 
		{
			String mappedPath = field.getName();
			String templatedPath = field.getName();
			if (!StringUtils.isEmpty(inheritedPath))
			{
				templatedPath = inheritedPath + "." + field.getName();
			}
			
			ComplexObjectType type = field.getType();
			if (mappedObject.getValue(mappedPath) == null)
			{
				// A field with no value is skipped; the fields after it are still copied.
				continue;
			}
			if (templatedObject.getField(templatedPath) != null)
			{
				if (type instanceof ComplexObjectSchemaType)
				{
					// recursively call handle Object Mapping
					handleObjectMapping(templatedObject, (ComplexObject) mappedObject.getValue(mappedPath).getValue(), templatedPath);
				}
				else if (type instanceof ComplexObjectCollectionType)
				{
					// Nested objects recurse, reading with the nested object's own names but
					// writing under the longer templated path.
					handleArrayMapping(templatedObject, (ArrayList) mappedObject.getValue(mappedPath).getValue(), templatedPath);
				}
				else
				{
					// NullComplexValue entries are not copied, so the template keeps what it had.
					if (!(mappedObject.getValue(mappedPath) instanceof NullComplexValue))
					{
						setComplexObjectValueWithType(templatedObject, templatedPath, mappedObject.getValue(mappedPath).getValue());
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private Iterator<IComplexObjectField> getChildIteratorIfParent(ComplexObject complexObject, String path)
	{
		// Returns the declared fields of an object field or of a list-of-objects field. Any other
		// type returns null.
		if (complexObject.getField(path).getType() instanceof ComplexObjectCollectionType)
		{
			ComplexObjectCollectionType collectionType = (ComplexObjectCollectionType) complexObject.getField(path).getType();
			if (collectionType.getElementType() instanceof ComplexObjectSchemaType)
			{
				return ((ComplexObjectSchemaType) collectionType.getElementType()).getSchema().getDeclaredFields().iterator();
			}
		}
		else if (complexObject.getField(path).getType() instanceof ComplexObjectSchemaType)
		{
			ComplexObjectSchemaType schemaType = (ComplexObjectSchemaType) complexObject.getField(path).getType();
			return schemaType.getSchema().getDeclaredFields().iterator();
		}
		return null;
	}

	/**
	 * Converts value to suit the field's type. For BOOLEAN, a String becomes true only for "true",
	 * ignoring case. For NUMBER and INTEGER, a String is parsed as an int, so "3.5" fails, is
	 * printed and leaves the field unchanged. LIST, OBJECT and schema fields are never written,
	 * and all other types receive String.valueOf(value).
	 */
	private void setComplexObjectValueWithType(ComplexObject complexObject, String path, Object value)
	{
		if (complexObject.getField(path).getType() == ComplexObjectNamespace.BOOLEAN)
		{
			if (value instanceof Boolean)
			{
				complexObject.setValue(path, value);
			}
			else if (value instanceof String)
			{
				complexObject.setValue(path, Boolean.valueOf((String) value));
			}
		}
		else if (complexObject.getField(path).getType() == ComplexObjectNamespace.NUMBER || complexObject.getField(path).getType() == ComplexObjectNamespace.INTEGER)
		{
			if (value instanceof Number)
			{
				complexObject.setValue(path, value);
			}
			else if (value instanceof String)
			{
				try
				{
					complexObject.setValue(path, Integer.parseInt((String) value));
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (complexObject.getField(path).getType() == ComplexObjectNamespace.LIST 
				|| complexObject.getField(path).getType() == ComplexObjectNamespace.OBJECT
				|| complexObject.getField(path).getType() instanceof ComplexObjectSchemaType)
		{
			// do nothing
		}
		else
		{
			try
			{
				complexObject.setValue(path, String.valueOf(value));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Applies the same conversion rules as setComplexObjectValueWithType, keyed on the
	 * collection's element type and writing at the given index.
	 */
	private void setComplexObjectCollectionValueWithType(ComplexObjectCollection collection, int index, Object value)
	{
		ComplexObjectType type = collection.getElementType();
		if ( type == ComplexObjectNamespace.BOOLEAN)
		{
			if (value instanceof Boolean)
			{
				collection.setValue(index, value);
			}
			else if (value instanceof String)
			{
				collection.setValue(index, Boolean.valueOf((String) value));
			}
		}
		else if (type == ComplexObjectNamespace.NUMBER || type == ComplexObjectNamespace.INTEGER)
		{
			if (value instanceof Number)
			{
				collection.setValue(index, value);
			}
			else if (value instanceof String)
			{
				try
				{
					collection.setValue(index, Integer.parseInt((String) value));
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (type == ComplexObjectNamespace.LIST 
				|| type == ComplexObjectNamespace.OBJECT
				|| type instanceof ComplexObjectSchemaType)
		{
			// do nothing
		}
		else
		{
			try
			{
				collection.setValue(index, String.valueOf(value));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

}
