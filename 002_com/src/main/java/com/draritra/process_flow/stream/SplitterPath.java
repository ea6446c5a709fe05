/*
 * Validates a splitter path for a data type and splits it into a base and a filter. An XML path
 * must be an absolute XPath with no wildcards, brackets, trailing slash or double slash, such as
 * /a/b/item, which splits at the last slash into base /a/b and filter item. A JSON path must start
 * with $ and has no filter, and a bare $ becomes $.*. Any other type only needs a non-blank path.
 * recordMatches uses the filter to compare the root tag of an XML record; with no filter, every
 * record matches.
 */
package com.draritra.process_flow.stream;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.glide.transform.transformer.TransformerType;
import com.glide.util.XMLDocument;
import com.draritra.process_flow.exception.OpException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

// Defines the path for the splitter and provides the
// required handling for splitting (xml, json) and other data types.

public class SplitterPath {

    private static final char PATH_SEPARATOR = '/';
    private static final char JSON_PATH_SEPARATOR = '.';

    @JsonProperty("base")
    private String fBase;
    @JsonProperty("filter")
    private String fFilter;
    @JsonProperty("dataType")
    private String fDataType;

    /**
     * Package-private and used by Jackson; other callers go through create so that validation
     * runs.
     */
    @JsonCreator
    SplitterPath(@JsonProperty("dataType") String dataType, @JsonProperty("base") String base, @JsonProperty("filter") String filter) {
        fBase = base;
        fFilter = filter;
        fDataType = dataType;
    }

    public String getBase() {
        return fBase;
    }

    public String getFilter() {
        return fFilter;
    }

    public String getDataType() {
        return fDataType;
    }

    /**
     * The data type is compared to the XML and JSON transformer names by exact string equality;
     * anything else falls to the default case.
     */
    public static SplitterPath create(String dataType, String path) throws OpException {
        if (TransformerType.XML.toString().equals(dataType)) {
            return createXML(dataType, path);
        } else if (TransformerType.JSON.toString().equals(dataType)) {
            return createJSON(dataType, path);
        } else {
            return createDefault(dataType, path);
        }
    }

    private static SplitterPath createXML(String dataType, String path) throws OpException {
        // Non-empty is checked first so that the charAt calls in later checks never see an empty
        // string.
        validateNonEmpty(path);
        validateNoWildcards(path);
        validateStartChar(path, PATH_SEPARATOR);
        validateNoBrackets(path);
        validateDoesNotEndWith(path, PATH_SEPARATOR);
        // The start check already guarantees a slash, so lastIndexOf here is at least 0; a value
        // of 0, as in /item, leaves no base.
        validateHasBase(path);
        validateValidXpath(path);
        validateNoRelativePath(path);

        int lastSep = path.lastIndexOf(PATH_SEPARATOR);
        String base = path.substring(0, lastSep);
        // Example: /root/rows/row gives base /root/rows and filter row.
        String filter = path.substring(lastSep+1);

        return new SplitterPath(dataType, base, filter);
    }

    private static SplitterPath createJSON(String dataType, String path) throws OpException {
        validateNonEmpty(path);
        validateNoWildcards(path);
        validateStartChar(path, '$');
        validateDoesNotEndWith(path, JSON_PATH_SEPARATOR);
        // A bare $ would select only the root, so it becomes $.* to split the root's children.
        path = fixRoot(path);

        return new SplitterPath(dataType, path, null);
    }

    private static SplitterPath createDefault(String dataType, String path) throws OpException {
        validateNonEmpty(path);
        return new SplitterPath(dataType, path, null);
    }

    private static String fixRoot(String path) {
        if ("$".equals(path)) {
            path = "$.*";
        }
        return path;
    }

    private static void validateStartChar(String path, char c) throws OpException {
        if (path.charAt(0) != c) {
            throw new OpException("Path must start with " + c);
        }
    }

    private static void validateNoBrackets(String path) throws OpException {
        if (-1 != path.indexOf('[') || -1 != path.indexOf(']')) {
            throw new OpException("Path cannot contain brackets.");
        }
    }

    private static void validateNonEmpty(String path) throws OpException {
        if (StringUtils.isBlank(path)) {
            throw new OpException("Path cannot be empty");
        }
    }

    private static void validateNoWildcards(String path) throws OpException {
        if (-1 != path.indexOf('*')) {
            throw new OpException("Path cannot contain wildcards.");
        }
    }

    private static void validateNoRelativePath(String path) throws OpException {
        if (path.contains("//")) {
            throw new OpException( "Path cannot contain relative paths.");
        }
    }

    /**
     * Compiling the expression only checks its syntax; the expression is not evaluated against any
     * document.
     */
    private static void validateValidXpath(String path) throws OpException {
        // check the validity of the path
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xPath = xPathFactory.newXPath();
        try {
            xPath.compile(path);
        } catch (XPathExpressionException e) {
            throw new OpException( "Invalid input path: " + e.getMessage());
        }
    }

    private static void validateHasBase(String path) throws OpException {
        int lastSep = path.lastIndexOf(PATH_SEPARATOR);
        if (0 == lastSep) {
            throw new OpException("Path must point to element: " + path);
        }
    }

    private static void validateDoesNotEndWith(String path, char c) throws OpException {
        if (path.charAt(path.length()-1) == c) {
            throw new OpException("Path cannot end with " + c + ": " + path );
        }
    }


    /**
     * Each call parses the whole record, so a record without a root element throws instead of
     * returning false.
     */
    public boolean recordMatches(String record) {
        if (null == fFilter) {
            return true;
        }
        else {
            XMLDocument xmlDocument = new XMLDocument();
            xmlDocument.parse(record);

            Element documentElement = xmlDocument.getDocumentElement();
            if(documentElement == null){
                throw new RuntimeException("Couldnt't find XML document element in record: " + record);
            }

            // Tag names are compared exactly, including any namespace prefix that getTagName
            // returns.
            return documentElement.getTagName().equals(fFilter);
        }
    }
}
