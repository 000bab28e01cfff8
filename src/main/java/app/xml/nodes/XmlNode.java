/*
 * Holds one recorded pull-parser event for NodeListParser. It stores the event type, a depth
 * index, the qualified name with its split position, any text, and attributes kept both by full
 * name and by local name. endIndex is set by NodeListParser on sdtContent start nodes and defaults
 * to 0.
 */
package app.xml.nodes;

import app.format2.IntList;

import java.util.HashMap;
import java.util.Vector;

public class XmlNode {
    private int type;
    private int index;
    private String name;
    /**
     * Position of the separator in name, -1 when there is no prefix. For example, w:p with 1 gives
     * prefix w and local name p.
     */
    private int nameSplit;
    private String text;
    /**
     * Attribute full names in source order; splits holds one split position per name, in the same
     * order.
     */
    private Vector attributeNames;
    private IntList splits;
    /**
     * Both attribute maps stay null when the element had no attributes, so lookups return null.
     */
    private HashMap attributes;
    private HashMap namedAttributes;
    /**
     * List position of the matching end node within the parser list that set it.
     */
    private int endIndex;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getLocalName() {
        // A null name, as on text nodes, gives null whatever the split.
        if (nameSplit != -1 && name != null) {
            return name.substring(nameSplit + 1);
        }
        return name;
    }

    public String getPrefix() {
        if (nameSplit != -1 && name != null) {
            return name.substring(0, nameSplit);
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameSplit() {
        return nameSplit;
    }

    public void setNameSplit(int nameSplit) {
        this.nameSplit = nameSplit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Vector getAttributeNames() {
        return attributeNames;
    }

    public void setAttributeNames(Vector attributeNames) {
        this.attributeNames = attributeNames;
    }

    public IntList getSplits() {
        return splits;
    }

    public void setSplits(IntList splits) {
        this.splits = splits;
    }

    public HashMap getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    public HashMap getNamedAttributes() {
        return namedAttributes;
    }

    public void setNamedAttributes(HashMap namedAttributes) {
        this.namedAttributes = namedAttributes;
    }

    public String getAttributeValue(String key) {
        if (attributes == null) {
            return null;
        }
        return (String) attributes.get(key);
    }

    public String getAttributeValueINS(String key) {
        if (namedAttributes == null) {
            return null;
        }
        return (String) namedAttributes.get(key);
    }

    public void setEndIndex(int i) {
        endIndex = i;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
