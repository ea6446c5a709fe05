/*
 * Tree node describing an XML element for the parser, holding a name, a type string, an XPath, a
 * repeating-element flag and child nodes in final fields. withName and labeledAsRepeatingElement
 * return new nodes that share this node's children list rather than changing this node. Equality
 * and hashing cover all five fields and recurse through the children lists, and toString renders
 * the tree as brace-delimited text, showing the repeating flag only when it is set.
 */
package com.draritra.process_flow.operation.xmlparser;

import java.util.ArrayList;
import java.util.List;

class Schema {

    private final String fName;
    private final String fType;
    /**
     * True when the element may occur more than once; the two shorter constructors default it to
     * false.
     */
    private final boolean fIsRepeatingElement;
    private final String fXpath;
    private final List<Schema> fChildren;

    public Schema(String name, String type, boolean isRepeatingElement, String xpath, List<Schema> children) {
        fName = name;
        fType = type;
        fIsRepeatingElement = isRepeatingElement;
        fXpath = xpath;
        fChildren = children;
    }

    /**
     * Leaf constructor: starts the node with a new, empty and mutable children list.
     */
    public Schema(String name, String type, String xpath) {
        this(name, type, false, xpath, new ArrayList<Schema>());
    }

    public Schema(String name, String type, String xpath, List<Schema> children) {
        this(name, type, false, xpath, children);
    }

    /**
     * Copies every field but the name; the children list object is shared, so later changes to it
     * show in both nodes.
     */
    public Schema withName(String name) {
        return new Schema(name, getType(), isRepeatingElement(), getXpath(), getChildren());
    }

    /**
     * Shares the children list the same way as withName; only the flag differs, set to true.
     */
    public Schema labeledAsRepeatingElement() {
        return new Schema(getName(), getType(), true, getXpath(), getChildren());
    }

    public String getName() {
        return fName;
    }

    public String getType() {
        return fType;
    }

    public boolean isRepeatingElement() {
        return fIsRepeatingElement;
    }

    public String getXpath() {
        return fXpath;
    }

    public List<Schema> getChildren() {
        return fChildren;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // List.hashCode hashes each child Schema in turn, so a deep tree is hashed recursively.
        result = prime * result + ((fChildren == null) ? 0 : fChildren.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (fIsRepeatingElement ? 1231 : 1237);
        result = prime * result + ((fName == null) ? 0 : fName.hashCode());
        result = prime * result + ((fType == null) ? 0 : fType.hashCode());
        result = prime * result + ((fXpath == null) ? 0 : fXpath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Schema other = (Schema) obj;
        // Null-safe comparison: a null children list equals only another null list, and non-null
        // lists compare child by child in order.
        if (fChildren == null) {
            if (other.fChildren != null)
                return false;
        } else if (!fChildren.equals(other.fChildren))
            return false;
        if (fIsRepeatingElement != other.fIsRepeatingElement)
            return false;
        if (fName == null) {
            if (other.fName != null)
                return false;
        } else if (!fName.equals(other.fName))
            return false;
        if (fType == null) {
            if (other.fType != null)
                return false;
        } else if (!fType.equals(other.fType))
            return false;
        if (fXpath == null) {
            if (other.fXpath != null)
                return false;
        } else if (!fXpath.equals(other.fXpath))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuffer childrenAsStringBuffer = new StringBuffer();
        childrenAsStringBuffer.append("[");
        // Children are joined by commas with none after the last, so two children give
        // [{...},{...}].
        for (int i = 0; i < fChildren.size(); i++) {
            Schema child = fChildren.get(i);
            String suffix = i < fChildren.size() - 1 ? "," : "";
            childrenAsStringBuffer.append(child.toString() + suffix);
        }
        childrenAsStringBuffer.append("]");

        StringBuffer sb = new StringBuffer();
        sb.append("{");

        sb.append("name:" + fName);
        sb.append(",type:" + fType);
        sb.append(",xpath:" + fXpath);

        // Leaving the flag out when false keeps output short, e.g.
        // {name:a,type:string,xpath:/a,children:[]}.
        if (fIsRepeatingElement == true) {
            sb.append(",isRepeatingElement:" + fIsRepeatingElement);
        }

        sb.append(",children:" + childrenAsStringBuffer);
        sb.append("}");

        return sb.toString();
    }
}
