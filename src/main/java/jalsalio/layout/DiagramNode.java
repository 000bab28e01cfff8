/*
 * Holds one node of a diagram tree: links to parent, siblings, owner and children, identity
 * attributes, and the prSet, spPr and t child elements taken from an Element. Only the Element
 * constructor fills anything. It clears every field first, then reads three attributes and three
 * child elements. Tree links, text and bookkeeping fields stay empty for other code to set.
 */
package jalsalio.layout;

import java.util.ArrayList;
import java.util.HashMap;

import org.milato.Element;

public class DiagramNode {

    // Tree structure
    public DiagramNode[] children;
    public DiagramNode parent;
    public DiagramNode previous;
    public String text;
    public DiagramNode next;
    public DiagramNode owner;
    public ArrayList<DiagramNode> items;

    // Node identity
    public String modelId;
    public String type;
    public String cxnId;

    // DrawingML property elements
    public Element prSet;
    public Element spPr;
    public Element textBody;

    // Internal bookkeeping
    protected HashMap attributes;
    protected HashMap properties;
    protected int level;
    protected int index;
    protected DiagramNode root;
    protected long timestamp;
    protected DiagramNode extra;

    protected DiagramNode() {
    }

    protected DiagramNode(Element xmlElement) {
        reset();
        // Runs after reset, so the tree links, text, maps, counters and timestamp always start
        // empty or zero for a node built from an element.
        loadFromElement(xmlElement);
    }

    private void loadFromElement(Element xmlElement) {
        // Extract key DrawingML properties
        modelId = xmlElement.attributeValue("modelId");
        type = xmlElement.attributeValue("type");
        cxnId = xmlElement.attributeValue("cxnId");

        // Parse common child elements
        prSet = xmlElement.element("prSet");   // properties set
        spPr = xmlElement.element("spPr");     // shape properties
        textBody = xmlElement.element("t");     // text body
    }

    /**
     * Sets each reference to null and each number to 0; the two maps are emptied before being
     * dropped when they exist.
     */
    private void reset() {
        children = null;
        parent = null;
        previous = null;
        text = null;
        next = null;
        owner = null;
        items = null;
        modelId = null;
        type = null;
        cxnId = null;
        prSet = null;
        spPr = null;
        textBody = null;
        if (properties != null) {
            properties.clear();
            properties = null;
        }
        if (attributes != null) {
            attributes.clear();
            attributes = null;
        }
        level = 0;
        index = 0;
        root = null;
        timestamp = 0;
        extra = null;
    }
}
