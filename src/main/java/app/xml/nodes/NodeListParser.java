/*
 * Buffers a run of XML pull events as XmlNode objects in a list, then replays them through the
 * XmlPullParser interface. Because the events are buffered, an element can be stepped through with
 * next or revisited with setPosition. One constructor copies a KXmlParser's events up to the end
 * of the current element, or narrows another NodeListParser to one of its elements. The other
 * copies events until it reaches a start tag with a given attribute value.
 */
package app.xml.nodes;

import app.format2.IntList;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

// Event types used below: 2 start tag, 3 end tag, 4 text, 5 CDATA section.
public class NodeListParser implements XmlPullParser {
    /**
     * Index into nodes of the node being read. It starts at 0, the first recorded event.
     */
    private int position;
    /**
     * Recorded events in document order, one entry per start tag, end tag, text or other event.
     */
    private LinkedList nodes;
    private XmlNode current;
    /**
     * Number of start tags seen one level below the outer element, that is, its direct child
     * elements.
     */
    private int nestingDepth;

    public NodeListParser(XmlPullParser parser, String tagname) throws Exception {
        // Reads live from the parser's current event, expected to be the start of tagname. The
        // parser is left on that element's end tag, which is never passed.
        if (parser instanceof KXmlParser) {
            position = 0;
            nodes = new LinkedList();
            Vector sdtstack = new Vector();
            // A start tag takes the current value and then raises it. An end tag lowers it first
            // and then takes it. So each start node and its matching end node share an index: 0
            // for the outer element, 1 for its children.
            int index = 0;
            while (true) {
                // This check runs before recording. Only the end tag at index 1 (the outer
                // element's own) stops the loop, so nested same-name elements at deeper levels are
                // recorded normally.
                if (parser.equalsName(tagname) && parser.getEventType() == 3) {
                    if (index == 1) {
                        break;
                    }
                }
                XmlNode node = new XmlNode();
                if (parser.getEventType() == 2) {
                    // Index 1 here means this start tag is a direct child of the outer element.
                    if (index == 1) {
                        nestingDepth++;
                    }
                    node.setIndex(index++);
                    node.setType(2);
                    node.setName(parser.getName());
                    node.setNameSplit(parser.getNameSplit());
                    int attcount = parser.getAttributeCount();
                    if (attcount > 0) {
                        Vector attributeNames = new Vector();
                        IntList splits = new IntList();
                        HashMap attributes = new HashMap();
                        HashMap namedatt = new HashMap();
                        for (int i = 0; i < attcount; i++) {
                            attributeNames.add(parser.getAttributeName(i));
                            String attval = parser.getAttributeValue(i);
                            // attributes is keyed by full name and namedatt by the part after the
                            // split. For example, w:val with split 1 stores val, and a split of -1
                            // keeps the whole name. Equal local parts leave only the later value
                            // in namedatt.
                            attributes.put((String) attributeNames.get(i), attval);
                            int split = parser.getAttributeNameSplit(i);
                            splits.add(parser.getAttributeNameSplit(i));
                            namedatt.put(((String) attributeNames.get(i)).substring(split + 1), attval);
                        }
                        node.setAttributeNames(attributeNames);
                        node.setSplits(splits);
                        node.setAttributes(attributes);
                        node.setNamedAttributes(namedatt);
                    }
                    // remember open sdtContent nodes so their end position can be recorded
                    if ("sdt".equals(tagname) && "sdtContent".equals(parser.getNameINS())) {
                        sdtstack.addElement(node);
                    }
                } else if (parser.getEventType() == 4 || parser.getEventType() == 5) {
                    // Text and CDATA nodes keep index 0 and have no name. Any other event type
                    // falls through every branch and is stored with type 0.
                    node.setType(parser.getEventType());
                    node.setText(parser.getText());
                } else if (parser.getEventType() == 3) {
                    node.setIndex(--index);
                    node.setType(3);
                    node.setName(parser.getName());
                    node.setNameSplit(parser.getNameSplit());
                    if ("sdt".equals(tagname) && "sdtContent".equals(parser.getNameINS())) {
                        // Pops the innermost open sdtContent start node. Its endIndex becomes the
                        // list position this end node is about to take: with 12 entries so far,
                        // that is 12.
                        XmlNode sdt = (XmlNode) sdtstack.remove(sdtstack.size() - 1);
                        sdt.setEndIndex(nodes.size());
                    }
                }
                if (nodes.size() == 0) {
                    current = node;
                }
                nodes.add(node);
                parser.next();
            }
            // The outer end tag stopped the loop unrecorded, so it is added here with index back
            // at 0, matching the outer start.
            XmlNode node = new XmlNode();
            node.setIndex(--index);
            node.setType(3);
            node.setName(parser.getName());
            node.setNameSplit(parser.getNameSplit());
            nodes.add(node);
        } else if (parser instanceof NodeListParser) {
            // Adds the source's XmlNode objects by reference, so endIndex updates below show
            // through both parsers. The source is left on the matching end node. With any other
            // parser type, nodes stays null.
            NodeListParser nlp = (NodeListParser) parser;
            position = 0;
            nodes = new LinkedList();
            current = nlp.getCurrentNode();
            Vector sdtstack = new Vector();
            int index = current.getIndex();
            while (true) {
                if (nlp.equalsName(tagname) && nlp.getEventType() == 3) {
                    // Stops only on the end node whose index equals the starting element's,
                    // passing over nested same-name elements.
                    if (index == nlp.getCurrentNode().getIndex()) {
                        break;
                    }
                }
                XmlNode node = nlp.getCurrentNode();
                if (nlp.getEventType() == 2) {
                    if (node.getIndex() == index + 1) {
                        nestingDepth++;
                    }
                    if ("sdt".equals(tagname) && "sdtContent".equals(nlp.getNameINS())) {
                        sdtstack.addElement(node);
                    }
                } else if (nlp.getEventType() == 3) {
                    if ("sdt".equals(tagname) && "sdtContent".equals(nlp.getNameINS())) {
                        XmlNode sdt = (XmlNode) sdtstack.remove(sdtstack.size() - 1);
                        // endIndex is a position in this new list, not in the source's list.
                        sdt.setEndIndex(nodes.size());
                    }
                }
                nodes.add(node);
                nlp.next();
            }
            XmlNode node = nlp.getCurrentNode();
            nodes.add(node);
        }
    }

    /**
     * Records events until a start tag named tagname whose attName attribute equals id. That tag
     * is stored and the parser is advanced once more. The appended closing node carries the
     * matched tag's index but takes its name from the event the parser is now on.
     */
    public NodeListParser(XmlPullParser parser, String tagname, String id, String attName) throws Exception {
        position = 0;
        nodes = new LinkedList();
        boolean nfound = true;
        int index = 0;
        while (nfound) {
            XmlNode node = new XmlNode();
            if (parser.getEventType() == 2) {
                node.setIndex(index++);
                node.setType(2);
                node.setName(parser.getName());
                node.setNameSplit(parser.getNameSplit());
                int attcount = parser.getAttributeCount();
                if (attcount > 0) {
                    Vector attributeNames = new Vector();
                    IntList splits = new IntList();
                    HashMap attributes = new HashMap();
                    HashMap namedatt = new HashMap();
                    for (int i = 0; i < attcount; i++) {
                        attributeNames.add(parser.getAttributeName(i));
                        String attval = parser.getAttributeValue(i);
                        attributes.put((String) attributeNames.get(i), attval);
                        int split = parser.getAttributeNameSplit(i);
                        splits.add(parser.getAttributeNameSplit(i));
                        namedatt.put(((String) attributeNames.get(i)).substring(split + 1), attval);
                    }
                    node.setAttributeNames(attributeNames);
                    node.setSplits(splits);
                    node.setAttributes(attributes);
                    node.setNamedAttributes(namedatt);
                }
                if (parser.equalsName(tagname) && parser.getAttributeValue(attName).equals(id)) {
                    nfound = false;
                }
            } else if (parser.getEventType() == 4 || parser.getEventType() == 5) {
                node.setType(parser.getEventType());
                node.setText(parser.getText());
            } else if (parser.getEventType() == 3) {
                node.setIndex(--index);
                node.setType(3);
                node.setName(parser.getName());
                node.setNameSplit(parser.getNameSplit());
            }
            if (nodes.size() == 0) {
                current = node;
            }
            nodes.add(node);
            parser.next();
        }
        XmlNode node = new XmlNode();
        node.setIndex(--index);
        node.setType(3);
        node.setName(parser.getName());
        node.setNameSplit(parser.getNameSplit());
        nodes.add(node);
    }

    @Override
    public int next() throws Exception {
        // Steps to the next recorded node and returns its type. Stepping past the last node throws
        // and leaves current on the last node.
        position++;
        if (position == nodes.size()) {
            throw new Exception("Labels End!");
        }
        current = (XmlNode) nodes.get(position);
        return current.getType();
    }

    @Override
    public int getEventType() {
        return current.getType();
    }

    @Override
    public String getAttributeValue(String attname) {
        return current.getAttributeValue(attname);
    }

    @Override
    public String getAttributeValueINS(String attname) {
        return current.getAttributeValueINS(attname);
    }

    @Override
    public String getAttributeName(int i) {
        return (String) current.getAttributeNames().get(i);
    }

    @Override
    public String getAttributeValue(int i) {
        // Resolves the position to a full name, then looks that name up in the full-name map.
        return getAttributeValue(getAttributeName(i));
    }

    @Override
    public int getAttributeCount() {
        if (current.getAttributes() == null) {
            return 0;
        }
        return current.getAttributes().size();
    }

    @Override
    public String getName() {
        return current.getName();
    }

    @Override
    public String getNameINS() {
        return current.getLocalName();
    }

    @Override
    public String getNameSpace() {
        return current.getPrefix();
    }

    @Override
    public boolean equalsName(String name) {
        // Compares against the local name only. Text nodes have no name and never match.
        if (name.equals(current.getLocalName())) {
            return true;
        }
        return false;
    }

    @Override
    public String getText() {
        return current.getText();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Out-of-range values are ignored, leaving the reader where it was. Recorded endIndex
        // values are positions in this list.
        if (position < 0 || position >= nodes.size()) {
            return;
        }
        this.position = position;
        current = (XmlNode) nodes.get(this.position);
    }

    public XmlNode getCurrentNode() {
        if (current != null) {
            return current;
        }
        return (XmlNode) nodes.get(position);
    }

    public LinkedList getNodes() {
        return nodes;
    }

    public int getNestingDepth() {
        return nestingDepth;
    }

    @Override
    public void close() {
        // Clearing the list also empties any list obtained from getNodes. Node objects shared with
        // another parser stay reachable there.
        try {
            current = null;
            if (nodes != null) {
                nodes.clear();
                nodes = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void require(int arg0, Object arg1) {
    }

    @Override
    public int nextToken() {
        return 0;
    }

    @Override
    public int getNameSplit() {
        return current.getNameSplit();
    }

    @Override
    public int getAttributeNameSplit(int i) {
        return current.getSplits().get(i);
    }

    @Override
    public boolean isEmptyElementTag() {
        return false;
    }

    /**
     * Returns the stored index: 0 for the outer start and end, 1 for its children, and 0 for text
     * nodes.
     */
    @Override
    public int getDepth() {
        return current.getIndex();
    }

    @Override
    public void skipSubTree() throws Exception {
        // Expects to start on a start tag. Opens and closes are counted until the matching end:
        // start, end, end gives count 2, 1, 0. It throws from next if the list runs out first.
        int type;
        int count = 1;
        while (count > 0) {
            type = next();
            if (type == 3) {
                count--;
            } else if (type == 2) {
                count++;
            }
        }
    }
}
