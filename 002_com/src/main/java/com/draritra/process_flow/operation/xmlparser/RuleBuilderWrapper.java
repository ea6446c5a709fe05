package com.draritra.process_flow.operation.xmlparser;

import com.glide.transform.transformer.TransformerRuleList;

import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * This wrapper class is meant to align with how an actual
 * {@link TransformerRuleList.Builder} will be called.
 */
class RuleBuilderWrapper {

    /**
     * Each method wraps whatever the builder returns in a new wrapper. Callers must keep the
     * returned wrapper.
     */
    private final TransformerRuleList.Builder fBuilder;

    public RuleBuilderWrapper(TransformerRuleList.Builder builder) {
        fBuilder = builder;
    }

    public TransformerRuleList.Builder getBuilder() {
        return fBuilder;
    }

    public RuleBuilderWrapper extract(String symbol, String path) {
        TransformerRuleList.Builder updatedBuilder = fBuilder.extract(symbol, path);
        return new RuleBuilderWrapper(updatedBuilder);
    }

    public RuleBuilderWrapper extractComplexNode(String symbol, String path) {
        TransformerRuleList.Builder updatedBuilder = fBuilder.extractComplexNode(symbol, path);
        return new RuleBuilderWrapper(updatedBuilder);
    }

    public RuleBuilderWrapper extractComplexNodeAsArray(String symbol, String path) {
        TransformerRuleList.Builder updatedBuilder = fBuilder.extractComplexNodeAsArray(symbol, path);
        return new RuleBuilderWrapper(updatedBuilder);
    }

    public RuleBuilderWrapper endComplexNode() {
        TransformerRuleList.Builder updatedBuilder = fBuilder.endComplexNode();
        return new RuleBuilderWrapper(updatedBuilder);
    }

    public static RuleBuilderWrapper buildTransformerRules(List<XpathReference> unsortedXpathReferences,
            RuleBuilderWrapper ruleBuilder) {
        DebugPrinter debugPrinter = new DebugPrinter();

        // Sorting by xpath puts a parent before its descendants, because a prefix sorts first;
        // "/a" comes before "/a/b". Equal xpaths are then ordered by type priority.
        try {
            // sort xpath references by xpath, then by type (priority)
            List<XpathReference> sortedXpathReferences = unsortedXpathReferences
                    .stream()
                    .sorted(Comparator.comparing(XpathReference::getXpath)
                            .thenComparing(XpathReference::getTypeAsInt))
                    .collect(Collectors.toList());

            // iterate over xpath references and create rules for them
            debugPrinter.print("\n");
            for (int i = 0; i < sortedXpathReferences.size(); i++) {
                debugPrinter.print(sortedXpathReferences.get(i).toString(), "\n");
            }
            debugPrinter.print("\n");

            debugPrinter
                    .print("\nTransformerRuleList trl = TransformerRuleList.Builder.create(TransformerType.XML)");
            Stack<String> parentXpaths = new Stack<>();
            // The "" at the bottom matches every xpath, so unwinding never pops it, and the final
            // loop stops at size 1.
            parentXpaths.push("");

            for (XpathReference xpathReference : sortedXpathReferences) {
                // find the parent xpath reference, or if its the first one,
                // then the parent will be nothing
                String xpath = xpathReference.getXpath();
                String parentXpath = parentXpaths.peek();

                // If the current parent xpath does not match this xpath, then
                // unwind to the next possible parent
                while (!(parentXpath.isEmpty() || xpath.equals(parentXpath) || xpath.startsWith(parentXpath + "/"))) {
                    // Each pop closes one complex node opened earlier. After "/a" and "/a/b" are
                    // open, "/c" pops both and emits two endComplexNode calls.
                    parentXpaths.pop();
                    parentXpath = parentXpaths.peek();
                    debugPrinter.print("\n", indent(parentXpaths.size()), ".endComplexNode()");
                    ruleBuilder = ruleBuilder.endComplexNode();
                }

                // remove the parent xpath which will give us the path found in
                // the xpath reference
                String relativeXpath = removeParentXpath(xpathReference.getXpath(), parentXpath);
                // An xpath equal to its parent's leaves nothing after removal, so the last segment
                // is used: "/list/item" gives "/item".
                if (relativeXpath.equals("")) {
                    relativeXpath = getLastSegment(xpathReference.getXpath());
                }

                // Strings become scalar extracts relative to the current parent and push nothing.
                if ("string".equals(xpathReference.getType())) {
                    // build leaf node
                    debugPrinter.print("\n", indent(parentXpaths.size()),
                            String.format(".extract(\"%s\",\"%s\")", xpathReference.getPath(), relativeXpath));
                    ruleBuilder = ruleBuilder.extract(xpathReference.getPath(), relativeXpath);
                } else if ("object".equals(xpathReference.getType())) {
                    // determine if an empty rule will be created if we build
                    // object rule
                    boolean doNotCreateRule = xpathReference.getParentType().equals("array.object")
                            || xpathReference.getXpath().equals("") || xpathReference.getXpath().equals("/");

                    // An object directly under "array.object" is the array element itself, and ""
                    // or "/" is the document root. Neither gets a rule or a push, so their
                    // descendants attach to the current parent.
                    if (doNotCreateRule == false) {
                        // build complex rule
                        debugPrinter.print("\n", indent(parentXpaths.size()),
                                String.format(".extractComplexNode(\"%s\",\"%s\")", xpathReference.getPath(),
                                        relativeXpath));
                        ruleBuilder = ruleBuilder.extractComplexNode(xpathReference.getPath(), relativeXpath);

                        parentXpaths.push(xpathReference.getXpath());
                    }
                } else if (xpathReference.getType().startsWith("array.")) {
                    // build node set rule
                    debugPrinter.print("\n", indent(parentXpaths.size()),
                            String.format(".extractComplexNodeAsArray(\"%s\",\"%s\")", xpathReference.getPath(),
                                    relativeXpath));
                    ruleBuilder = ruleBuilder.extractComplexNodeAsArray(xpathReference.getPath(), relativeXpath);

                    // Both branches push, so later references nested under this xpath are treated
                    // as its children.
                    if (xpathReference.getType().equals("array.string")) {
                        // The array of strings only contained one sub-item to
                        // extract, so we will not attempt to create any
                        // transformer rules for the sub items. We will pretend
                        // to traverse into it so we can track parent xpath
                        // references.
                        parentXpaths.push(xpathReference.getXpath());
                    } else {
                        // accept the parent/child relationship
                        parentXpaths.push(xpathReference.getXpath());
                    }
                }
            }

            // close remaining parent references
            while (parentXpaths.size() > 1) {
                // Closes every node still open, leaving only the "" entry.
                parentXpaths.pop();
                debugPrinter.print("\n", indent(parentXpaths.size()), ".endComplexNode()");
                ruleBuilder = ruleBuilder.endComplexNode();
            }

            debugPrinter.print("\n.build();\n\n");
        } finally {
            debugPrinter.flush();
        }

        return ruleBuilder;
    }

    /**
     * For example, "/a/b" gives "/b". An xpath without a slash is returned whole.
     */
    public static String getLastSegment(String xpath) {
        // returns the part from the last "/" on, slash included
        int iLastSlash = xpath.lastIndexOf("/");
        if (iLastSlash < 0) {
            return xpath;
        } else {
            return xpath.substring(iLastSlash);
        }
    }

    public static String indent(int level) {
        // Four spaces per nesting level, used only for debug output.
        return StringUtils.repeat(" ", level * 4);
    }

    public static String removeParentXpath(String xpath, String parentXpath) {
        // Assumes xpath starts with parentXpath, which the unwinding loop ensures. For example,
        // ("/a/b", "/a") gives "/b".
        return xpath.substring(parentXpath.length());
    }
}
